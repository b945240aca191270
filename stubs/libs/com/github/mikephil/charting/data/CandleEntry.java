package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting),
 * which no reachable registry serves; plain renderer stand-in. Only its high value is kept
 * (y is the high).
 */
public class CandleEntry extends Entry {
    public CandleEntry(float x, float high) {
        super(x, high);
    }

    public float getHigh() {
        return getY();
    }
}
