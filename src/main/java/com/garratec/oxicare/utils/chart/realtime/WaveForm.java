/*
 * Holds samples in a deque whose capacity follows the view's width, and rebuilds one stroked path
 * from them on each draw. addAmplitude, clear and setWaveformVisibility each change state and then
 * invalidate. onSizeChanged recomputes the capacity and trims the deque. Drawing scales 0..100 to
 * the view's height inside a margin of one stroke width.
 */
package com.garratec.oxicare.utils.chart.realtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Live pleth trace. Samples (0..100) are drawn left to right, one every STEP_PX pixels; once the
 * width is full the oldest sample is dropped, so the trace scrolls left. UI thread only.
 */
public class WaveForm extends View {

    private static final float STEP_PX = 3f;
    private static final int DEFAULT_CAPACITY = 200;

    private final ArrayDeque<Integer> mSamples = new ArrayDeque<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mCapacity = DEFAULT_CAPACITY;
    private boolean mWaveformVisible = true;

    public WaveForm(Context context) {
        this(context, null);
    }

    public WaveForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        // Sets a 2 dp stroke, converted to pixels with the screen density.
        mPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /** Appends one pleth sample and redraws. */
    public void addAmplitude(int amplitude) {
        // Out-of-range values are clamped, so 130 is stored as 100 and -4 as 0.
        mSamples.addLast(Math.max(0, Math.min(100, amplitude)));
        trim();
        invalidate();
    }

    /** Removes all samples. */
    public void clear() {
        mSamples.clear();
        invalidate();
    }

    /** Shows or hides the trace (the view itself stays). */
    public void setWaveformVisibility(boolean visible) {
        mWaveformVisible = visible;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width of 600 px gives 600 / 3 + 1 = 201 samples, whose x runs from 0 to 600, exactly
        // the width. When the width is 0, the capacity falls back to 200.
        mCapacity = w > 0 ? (int) (w / STEP_PX) + 1 : DEFAULT_CAPACITY;
        trim();
    }

    private void trim() {
        // Drops from the front, so the oldest samples go first and the trace shifts left.
        while (mSamples.size() > mCapacity) {
            mSamples.removeFirst();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A path needs two points to make a segment, so a hidden or one-sample trace draws only
        // what super.onDraw draws.
        if (!mWaveformVisible || mSamples.size() < 2) {
            return;
        }
        // Keeps the stroke inside the view. With a height of 104 and a 2 px stroke, the usable
        // height is 100, so value 100 sits at y = 2 and value 25 at y = 2 + 100 - 25 = 77.
        float pad = mPaint.getStrokeWidth();
        float height = getHeight() - 2 * pad;
        mPath.reset();
        int i = 0;
        for (int v : mSamples) {
            float x = i * STEP_PX;
            float y = pad + height - v * height / 100f;
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
            i++;
        }
        canvas.drawPath(mPath, mPaint);
    }
}
