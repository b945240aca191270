package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting),
 * which no reachable registry serves; plain renderer stand-in. Turns a value into
 * a label.
 */
public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
