/*
 * Draws a text view on a speech-bubble background: a filled rounded rectangle with a downward
 * triangle centred beneath it, both in one colour. The radius, arrow size and colour come from XML
 * attributes or from setters, and each setter redraws the view. Zero values fall back to fixed
 * pixel sizes at draw time, and the background is painted before the text.
 */
package com.garratec.oxicare.utils.chart.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.garratec.oxicare.R;

public class ArrowTextView extends TextView {

    private float arrowWidth;
    private float arrowHeight;
    private int color;
    private float radius;

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Dimensions are read in pixels. A missing attribute gives 0, which onDraw treats as "use the
     * default", and the colour defaults to red.
     */
    private void init(Context context, AttributeSet attr) {
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.ArrowTextView);
        radius = ta.getDimension(R.styleable.ArrowTextView_radius, 0);
        arrowWidth = ta.getDimension(R.styleable.ArrowTextView_arrowWidth, 0);
        arrowHeight = ta.getDimension(R.styleable.ArrowTextView_arrowHeight, 0);
        color = ta.getColor(R.styleable.ArrowTextView_bgColor, Color.RED);
        // The TypedArray is returned for reuse and must not be read after this call.
        ta.recycle();
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    /**
     * Skips init(), so every field stays 0 and onDraw falls back to its defaults.
     */
    public ArrowTextView(Context context) {
        super(context);
    }

    public void setArrowWidth(float width) {
        arrowWidth = width;
        invalidate();
    }
    public void setArrowHeight(float height) {
        arrowHeight = height;
        invalidate();
    }
    public void setRadius(float r) {
        radius = r;
        invalidate();
    }
    public void setBgColor(int c) {
        color = c;
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        // A colour value of 0 (fully transparent) cannot take effect, because it is drawn as red.
        paint.setColor(color == 0 ? Color.RED : color);
        paint.setAntiAlias(true);
        //四个圆角
        float corner_radius = radius;
        if (corner_radius == 0) {
            // COMPLEX_UNIT_PX returns the value unchanged, so the defaults are raw pixels, not
            // scaled by density: 5 for the corner radius, 20 for the arrow width and 15 for the
            // arrow height.
            corner_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5.0f, getResources().getDisplayMetrics());
        }
        //箭头宽度
        float arrow_width = arrowWidth;
        if (arrow_width == 0) {
            arrow_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20.0f, getResources().getDisplayMetrics());
        }
        //箭头高度
        float arrow_height = arrowHeight;
        if (arrow_height == 0) {
            arrow_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15.0f, getResources().getDisplayMetrics());
        }
        //画边框矩形，刨去箭头高度
        int width = getWidth();
        // The body height is the view height minus the arrow height. For example, a 100 px tall
        // view with the 15 px default arrow gets a body from 0 to 85, with the tip at 100.
        float dis = getHeight() - arrow_height;

        RectF rectF = new RectF(0, 0, getWidth(), dis);
        canvas.drawRoundRect(rectF, corner_radius, corner_radius, paint);
        //画箭头
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(width / 2f, dis + arrow_height);// 此点为多边形的起点
        // The base sits one pixel inside the body, so the triangle overlaps the rectangle's bottom
        // edge and no gap is left between them.
        path.lineTo(width / 2f - arrow_width / 2f, dis - 1);
        path.lineTo(width / 2f + arrow_width / 2f, dis - 1);
        path.lineTo(width / 2f, dis + arrow_height);
        path.close();
        canvas.drawPath(path, paint);
        // Calling super last draws the text on top of the painted bubble.
        super.onDraw(canvas);

    }
}
