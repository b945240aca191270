/*
 * Stand-in for FastBle's HexUtil (com.clj.fastble), which no reachable registry serves.
 */
package com.clj.fastble.utils;

public class HexUtil {

    /** "55AA05" -> {0x55, 0xAA, 0x05}; null or empty gives null. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return null;
        }
        hex = hex.trim();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
