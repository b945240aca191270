/*
 * Stand-in for FastBle's BleException (com.clj.fastble), which no reachable registry serves:
 * the reason handed to a failure callback.
 */
package com.clj.fastble.exception;

public class BleException {
    public static final int CODE_TIMEOUT = 100;
    public static final int CODE_GATT = 101;
    public static final int CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
