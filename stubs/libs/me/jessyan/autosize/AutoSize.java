/*
 * Stand-in for AndroidAutoSize's AutoSize (me.jessyan.autosize), which no reachable registry
 * serves. The screen scaling is not rebuilt: layouts keep Android's own density.
 */
package me.jessyan.autosize;

public final class AutoSize {
    private AutoSize() {
    }

    /** Does nothing: no density is adapted. */
    public static void auto() {
    }
}
