package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointF (com.github.mikephil.charting),
 * which no reachable registry serves; plain renderer stand-in. A point in pixels.
 */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
