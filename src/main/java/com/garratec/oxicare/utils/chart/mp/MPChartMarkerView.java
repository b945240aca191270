/*
 * Popup shown over a highlighted point of a line chart. On each refresh it reads the parallel
 * SpO2, PR, PI and time arrays from the JSON object given at construction, and shows the time plus
 * the three readings at the entry's x index in an ArrowTextView. Candle entries show only their
 * high value. The marker is offset so that it sits centred above the point.
 */
package com.garratec.oxicare.utils.chart.mp;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.R;
import com.garratec.oxicare.utils.date_utils.DateUtil;
import com.garratec.oxicare.utils.tool.StringXML;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Custom implementation of the MarkerView.
 *
 */
@SuppressLint("ViewConstructor")
public class MPChartMarkerView extends MarkerView {

    /**
     * The object must hold "spo2Array", "prArray", "piArray" and "timeArray", each long enough to
     * cover every plotted x index, because refreshContent reads all four by that index.
     */
    private JSONObject object;

    private final ArrowTextView tvContent;
    /**
     * 偏移量
     */
    private MPPointF mOffset;

    public MPChartMarkerView(Context context, int layoutResource, JSONObject object) {
        super(context, layoutResource);
        this.object = object;
        // The layout passed in must contain an ArrowTextView with the id tvContent.
        tvContent = findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        JSONArray spo2Array = object.getJSONArray("spo2Array");
        JSONArray prArray = object.getJSONArray("prArray");
        JSONArray piArray = object.getJSONArray("piArray");
        JSONArray timeArray = object.getJSONArray("timeArray");
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            tvContent.setText(String.valueOf(ce.getHigh()));
        } else {
            //设置文字
            int index = (int) e.getX();
            String spo2 = "\n" + StringXML.getString(R.string.rl_spo2) + ": " + spo2Array.getIntValue(index);
            String pr = "\n" + StringXML.getString(R.string.rl_pr) + ": " + prArray.getIntValue(index);
            // PI is shown as an integer here, because it is read with getIntValue.
            String pi = "\n" + StringXML.getString(R.string.rl_si) + ": " + piArray.getIntValue(index);
            String t = StringXML.getString(R.string.f_time) + ": " + DateUtil.HOUR_MINUTE_SECOND(timeArray.getLongValue(index));
            String showData = spo2 + pr + pi;
            tvContent.setText(t + showData);
        }
        // The super call lets MarkerView measure and lay out the view again after the text
        // changes.
        super.refreshContent(e, highlight);

    }

    @Override
    public MPPointF getOffset() {

        // The offset is computed once, from the size at the first call, so later text changes that
        // alter the size do not move it.
        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }
}
