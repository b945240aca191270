/*
 * Reduces a JSON array of integers to a two-element array [max, min], used for chart axis bounds.
 * Null or empty input yields an empty array.
 */
package com.garratec.oxicare.utils.chart;

import com.alibaba.fastjson.JSONArray;

import java.util.Comparator;
import java.util.List;

public class MaxAndMinValue {

    public static JSONArray maxAndMinValue(JSONArray values) {
        JSONArray maxAndMinArray = new JSONArray();
        if (values == null || values.size() <= 0) {
            return maxAndMinArray;
        }
        // Each element is converted to int. For example, [97, 95, 99] gives max 99 and min 95, so
        // the result is [99, 95].
        List<Integer> mList =  values.toJavaList(int.class);
        if (mList == null || mList.size() <= 0) {
            return maxAndMinArray;
        }
        int maxValue = mList.stream().max(Comparator.comparingInt(Integer::intValue)).get();
        // max with a reversed comparator yields the minimum
        int minValue = mList.stream().max((o1, o2) -> o2 - o1).get();
        maxAndMinArray.add(maxValue);
        maxAndMinArray.add(minValue);
        return maxAndMinArray;
    }
}
