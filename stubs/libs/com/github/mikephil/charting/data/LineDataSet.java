package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting),
 * which no reachable registry serves; plain renderer stand-in. The chart draws its entries
 * in its colour and line width; the other settings are kept but not drawn.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> mEntries = new ArrayList<>();
    private final String mLabel;
    private int mColor = Color.BLUE;
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private boolean mDrawFilled;
    private float mCubicIntensity;
    private float mFormSize;
    private int mHighLightColor;
    private float[] mHighlightDash;
    private int mFillAlpha;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize;
    private ValueFormatter mValueFormatter;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries.addAll(entries);
        mLabel = label;
    }

    public void clear() {
        mEntries.clear();
    }

    public void setValues(List<Entry> entries) {
        mEntries.clear();
        mEntries.addAll(entries);
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        mDrawFilled = enabled;
    }

    public void setCubicIntensity(float intensity) {
        mCubicIntensity = intensity;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDash = new float[] {lineLength, spaceLength, phase};
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
