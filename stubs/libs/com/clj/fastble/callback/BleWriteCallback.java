/*
 * Stand-in for FastBle's BleWriteCallback (com.clj.fastble), which no reachable registry serves.
 * BleManager calls it on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** The data goes in one write, so current and total are both 1. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
