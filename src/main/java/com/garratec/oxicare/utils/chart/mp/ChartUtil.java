/*
 * Configures line charts for oximeter readings. lineChart() sets up touch, zoom, the marker, the
 * axes and the animation, turns timestamps into x labels through MyXFormatter, and fixes the y
 * range from a precomputed [max, min] pair. It then hands off to setLinesChartData, which places
 * each value at its index and either refills the chart's first data set or builds a new one.
 * setLineTxtColor chooses line and label colours by type and hides point labels on dense day
 * charts.
 */
package com.garratec.oxicare.utils.chart.mp;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.R;
import com.garratec.oxicare.utils.date_utils.DateUtil;
import com.garratec.oxicare.utils.tool.StringXML;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class ChartUtil {

    /**
     * Each chart passed in gets the no-data message, its colour and a 40-pixel info text size,
     * then redraws so the message appears at once.
     */
    public static void initDescription(LineChart...lineCharts) {
        for (LineChart chart : lineCharts) {
            chart.setNoDataText(StringXML.getString(R.string.no_data));
            chart.setNoDataTextColor(ContextCompat.getColor(chart.getContext(), R.color.colorDA));
            // PAINT_INFO is the paint the chart uses to draw its no-data text.
            chart.getPaint(Chart.PAINT_INFO).setTextSize(40f);
            chart.invalidate();
        }
    }

    //绘制线状图
    public static void lineChart(LineChart lineChart, JSONArray data, JSONArray timeArray, JSONArray maxAndMin, JSONObject object, String type, boolean isDay) {
        // data holds one y value per sample and must be non-null, since its size sets the x axis.
        // timeArray holds matching timestamps, and maxAndMin is [max, min] as built by
        // MaxAndMinValue. object feeds the marker view.
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText(StringXML.getString(R.string.no_data));
        lineChart.setNoDataTextColor(ContextCompat.getColor(lineChart.getContext(), R.color.colorDA));

        lineChart.setTouchEnabled(true);
        lineChart.setPinchZoom(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, so the y range set from maxAndMin stays fixed.
        lineChart.setScaleYEnabled(false);
        lineChart.setPinchZoom(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setHighlightPerDragEnabled(true);

        lineChart.setDragDecelerationEnabled(false);
        lineChart.setDragDecelerationFrictionCoef(0.9f);

        // 设置一个自定义的markerView
        MPChartMarkerView mv = new MPChartMarkerView(lineChart.getContext(), R.layout.custom_marker_view, object);
        lineChart.setMarker(mv);
        lineChart.setDrawGridBackground(true);
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.setGridBackgroundColor(Color.WHITE);

        //设置右侧的y轴无效
        lineChart.getAxisRight().setEnabled(false);
        //设置 x轴的数据在底部
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.setContentDescription("");
        // 设置动画效果
        lineChart.animateXY(1000, 1000);
        Legend l = lineChart.getLegend();
        //设置不展示自已的样式
        l.setEnabled(false);
        //X轴设置显示位置在底部
        XAxis xAxis = lineChart.getXAxis();
        String[] strings = {};
        if (timeArray != null) {
            strings = new String[timeArray.size()];
            // Label i belongs to data index i, because setLinesChartData places sample i at x = i.
            for (int i = 0; i < timeArray.size(); i++) {
                long time = timeArray.getLongValue(i);
                if (isDay) {
                    strings[i] = DateUtil.HOUR_MINUTE_SECOND(time);
                } else {
                    strings[i] = DateUtil.HOUR_MINUTE_SECOND(time);
                }
            }
            MyXFormatter xFormatter = new MyXFormatter(strings);
            xAxis.setValueFormatter(xFormatter);
        } else {
            xAxis.setDrawLabels(false);
        }

        // Time labels are drawn only when timestamps were given.
        xAxis.setDrawLabels(timeArray != null);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //画x坐标轴
        xAxis.setDrawAxisLine(true);
        //不画网格
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole-number steps, so each label maps to a single
        // timestamp index.
        xAxis.setGranularity(1f); // 设置重复的值不显示

        xAxis.setAvoidFirstLastClipping(true);
        // The steep rotation lets long time strings fit beneath closely spaced points.
        xAxis.setLabelRotationAngle(-70f);
        // The maximum is one past the last index: for 20 samples the axis runs from 0 to 20 while
        // the points sit at 0 to 19.
        xAxis.setAxisMaximum(data.size());
        xAxis.setTextSize(9f);
        xAxis.setLabelCount(10);
        // A day chart shows its whole range at once, while other charts cap the visible width at
        // ten x units and the user drags to see the rest.
        if (isDay) {
            lineChart.setVisibleXRange(0,data.size());
        } else {
            lineChart.setVisibleXRange(0,10);
        }
        xAxis.setAxisMinimum(0f);
        //Y轴的标签
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setTextSize(9f);
        // Without a [max, min] pair, no y bounds are set here.
        if (maxAndMin != null && maxAndMin.size() > 0) {
            // For example, [99, 95] gives a y axis from 94 to 100, while a minimum of 0 would give
            // -1, which is clamped to 0.
            leftAxis.setAxisMaximum(maxAndMin.getIntValue(0) + 1f);
            leftAxis.setAxisMinimum(Math.max(maxAndMin.getIntValue(1) - 1f, 0));
        }
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(5f, 5f, 5f);
        leftAxis.setGranularityEnabled(true);
        // The data is attached last, after all axis and marker settings are in place.
        setLinesChartData(lineChart, data, type, isDay);
    }

    /**
     * Null or empty input still yields one entry at (0, 0), so a data set always exists.
     */
    private static void setLinesChartData(@NonNull LineChart lineChart, JSONArray dataArray, String type, boolean isDay) {
        ArrayList<Entry> lineEntry = new ArrayList<>();
        float xValue = 0f;
        float yValue = 0f;
        if (dataArray != null && dataArray.size() > 0) {
            for (int i = 0; i < dataArray.size(); i++) {
                xValue = i;
                // Each value is read with getIntValue, so it enters the chart as a whole number.
                yValue = dataArray.getIntValue(i);
                lineEntry.add(new Entry(xValue, yValue));
            }
        } else {
            lineEntry.add(new Entry(xValue, yValue));
        }
        // The size is the entry count (1 for empty input), and it drives the label-hiding rule in
        // setLineTxtColor.
        int size = lineEntry.size();
        LineData data = lineChart.getData();
        // When the chart already has data, it keeps its first data set and that set's styling, and
        // only the values and colours change; the fill, formatter and highlight settings below
        // apply only when the set is first built.
        if (data != null && data.getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) data.getDataSetByIndex(0);
            dataSet.clear();
            dataSet.setValues(lineEntry);
            setLineTxtColor(lineChart.getContext(), dataSet, type, isDay, size);
            data.notifyDataChanged();
            // The data recomputes its bounds first, and then the chart recomputes its axes from
            // them.
            lineChart.notifyDataSetChanged();
        } else {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            LineDataSet currentDataSet = new LineDataSet(lineEntry, "");
            //显示坐标点的小圆点
            currentDataSet.setDrawCircles(true);
            currentDataSet.setCubicIntensity(0.3f);
            currentDataSet.setDrawFilled(true);
            currentDataSet.setDrawCircles(false);
            currentDataSet.setLineWidth(1.0f);
            currentDataSet.setFormSize(1.0f);
            //设置点击交点后显示的高亮线颜色
            currentDataSet.setHighLightColor(Color.BLUE);
            //显示具体值
            setLineTxtColor(lineChart.getContext(), currentDataSet, type, isDay, size);
            // A fill alpha of 30 out of 255 keeps the area under the line faint.
            currentDataSet.setFillAlpha(30);
            //设置显示值的文字大小
            currentDataSet.setValueTextSize(12);
            currentDataSet.enableDashedHighlightLine(10f, 5f, 0f);
            //依赖左坐标轴
            currentDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            //显示数值文字的格式化
            currentDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // The type must be non-null. "pi" prints the float as is, so 1.5 stays "1.5";
                    // other types print a truncated int, so 97.0 shows as "97".
                    if (type.equals("pi")) {
                        return String.valueOf(value);
                    } else {
                        return String.valueOf((int) value);
                    }
                }
            });
            dataSets.add(currentDataSet);
            LineData lineData = new LineData(dataSets);
            lineChart.setData(lineData);
            lineChart.invalidate();
        }
    }



    private static void setLineTxtColor(Context context, LineDataSet mDataSet, String type, boolean isDay, int size) {
        // Day charts with more than 11 points make value labels transparent: 12 points hides them,
        // 11 shows them. The line takes the SpO2 colour for "spo2" and the PR colour for any other
        // type, including "pi".
        if (isDay && size > 11) {
            if (type.equals("spo2")) {
                mDataSet.setValueTextColor(ContextCompat.getColor(context, R.color.transparent));
                mDataSet.setColor(ContextCompat.getColor(context, R.color.colorSpo2));
            } else {
                mDataSet.setValueTextColor(ContextCompat.getColor(context, R.color.transparent));
                mDataSet.setColor(ContextCompat.getColor(context, R.color.colorPr));
            }
        } else {
            if (type.equals("spo2")) {
                mDataSet.setValueTextColor(ContextCompat.getColor(context, R.color.colorSpo2));
                mDataSet.setColor(ContextCompat.getColor(context, R.color.colorSpo2));
            } else {
                mDataSet.setValueTextColor(ContextCompat.getColor(context, R.color.colorPr));
                mDataSet.setColor(ContextCompat.getColor(context, R.color.colorPr));
            }
        }
    }
}
