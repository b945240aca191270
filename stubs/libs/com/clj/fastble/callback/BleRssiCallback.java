/*
 * Stand-in for FastBle's BleRssiCallback (com.clj.fastble), which no reachable registry serves.
 * BleManager calls it on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleRssiCallback {

    public abstract void onRssiFailure(BleException exception);

    public abstract void onRssiSuccess(int rssi);
}
