/*
 * Maps an x position to the label at its truncated index, and returns an empty string outside the
 * array; for example, 2.7 returns label 2 and -1 returns "".
 */
package com.garratec.oxicare.utils.chart.mp;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class MyXFormatter extends ValueFormatter {
    private final String[] mValues;
    public MyXFormatter(String[] values) {
        this.mValues = values;
    }
    @Override
    public String getFormattedValue(float value) {
        int index = (int) value;
        if (index >= 0 && index < mValues.length) {
            int i = index % mValues.length;
            return mValues[i];
        }
        return "";
    }
}
