package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting),
 * which no reachable registry serves; plain renderer stand-in. The touched entry's values.
 */
public class Highlight {
    private final float mX;
    private final float mY;

    public Highlight(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
