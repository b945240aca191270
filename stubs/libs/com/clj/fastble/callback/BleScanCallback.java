/*
 * Stand-in for FastBle's BleScanCallback (com.clj.fastble), which no reachable registry serves.
 * BleManager calls it on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Every matching advertisement, repeats included. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** Each matching device once per scan. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
