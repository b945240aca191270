package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which no reachable
 * registry serves: a plain stand-in for the renderer. Draws the first data set as a line, x over
 * a window of at most the visible x range (a drag pans it), y between the left axis's minimum
 * and maximum (else the data's). A touch marks the nearest entry in the window and shows the
 * marker there. Labels, grid lines and zoom are not drawn or done; their settings are kept.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private final Path mPath = new Path();
    private boolean mDrawGridBackground;
    private boolean mDragEnabled = true;
    private boolean mPinchZoom;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private float mVisibleXRangeMinimum;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    /** Window start minus the x minimum, in x units; changed by dragging. */
    private float mPan;
    private float mLastTouchX;
    // The window, set by updateWindow().
    private final RectF mContent = new RectF();
    private float mXMin, mXMax, mXStart, mXWidth, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** At most maxXRange x units are shown at once; the rest is reached by dragging. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMinimum = minXRange;
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Sets the window from the data and axes; returns the first data set, or null if empty. */
    private ILineDataSet updateWindow() {
        if (mData == null || mData.getDataSetCount() == 0) return null;
        ILineDataSet set = mData.getDataSetByIndex(0);
        if (set.getEntryCount() == 0) return null;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        mXMin = Float.isNaN(mXAxis.getAxisMinimum()) ? xMin : mXAxis.getAxisMinimum();
        mXMax = Float.isNaN(mXAxis.getAxisMaximum()) ? xMax : mXAxis.getAxisMaximum();
        mYMin = Float.isNaN(mAxisLeft.getAxisMinimum()) ? yMin : mAxisLeft.getAxisMinimum();
        mYMax = Float.isNaN(mAxisLeft.getAxisMaximum()) ? yMax : mAxisLeft.getAxisMaximum();
        if (mYMax <= mYMin) {
            mYMin -= 1f;
            mYMax = mYMin + 2f;
        }
        float total = mXMax - mXMin;
        mXWidth = mVisibleXRangeMaximum > 0 ? Math.min(mVisibleXRangeMaximum, total) : total;
        if (mXWidth <= 0) mXWidth = 1f;
        mPan = Math.max(0f, Math.min(mPan, total - mXWidth));
        mXStart = mXMin + mPan;
        mContent.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        return set;
    }

    private float pixelX(float x) {
        return mContent.left + (x - mXStart) / mXWidth * mContent.width();
    }

    private float pixelY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private boolean inWindow(float x) {
        return x >= mXStart && x <= mXStart + mXWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ILineDataSet set = updateWindow();
        if (set == null) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mPaint);
        }
        mPath.reset();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) mPath.moveTo(pixelX(e.getX()), pixelY(e.getY()));
            else mPath.lineTo(pixelX(e.getX()), pixelY(e.getY()));
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        canvas.save();
        canvas.clipRect(mContent);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        if (mMarker != null && mHighlight != null && inWindow(mHighlight.getX())) {
            MPPointF offset = mMarker.getOffset();
            // The marker is kept inside the chart.
            float left = Math.max(0f, Math.min(pixelX(mHighlight.getX()) + offset.x,
                    getWidth() - mMarker.getWidth()));
            float top = Math.max(0f, Math.min(pixelY(mHighlight.getY()) + offset.y,
                    getHeight() - mMarker.getHeight()));
            canvas.save();
            canvas.translate(left, top);
            mMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled) return super.onTouchEvent(ev);
        ILineDataSet set = updateWindow();
        if (set == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                highlight(set, ev.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && mXWidth < mXMax - mXMin) {
                    mPan -= (ev.getX() - mLastTouchX) / mContent.width() * mXWidth;
                    invalidate();
                } else if (mHighlightPerDragEnabled) {
                    highlight(set, ev.getX());
                }
                break;
            default:
                break;
        }
        mLastTouchX = ev.getX();
        return true;
    }

    /** Marks the entry in the window nearest to the touched pixel x and refreshes the marker. */
    private void highlight(ILineDataSet set, float touchX) {
        float x = mXStart + (touchX - mContent.left) / mContent.width() * mXWidth;
        Entry nearest = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (inWindow(e.getX()) && (nearest == null
                    || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x))) {
                nearest = e;
            }
        }
        if (nearest == null) return;
        mHighlight = new Highlight(nearest.getX(), nearest.getY());
        if (mMarker != null) mMarker.refreshContent(nearest, mHighlight);
        invalidate();
    }
}
