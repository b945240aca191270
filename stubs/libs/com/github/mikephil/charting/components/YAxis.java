package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting),
 * which no reachable registry serves; plain renderer stand-in.
 */
public class YAxis extends AxisBase {
    /** Only the side the app uses. */
    public enum AxisDependency { LEFT }
}
