/*
 * Rebuilds recorded readings from a compressed history file as four JSON arrays. The text from
 * FileUtil.unCompress is a comma list of byte values. Those bytes are decoded as UTF-8 into a
 * dash-separated series of spo2, pr, pi and time values, taken in groups of four. Any failure
 * leaves the returned object empty.
 */
package com.garratec.oxicare.utils.file.du;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.utils.file.FileUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DataUtil {
    public static JSONObject getJsData(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            String s = FileUtil.unCompress(path);
            if (!TextUtils.isEmpty(s)) {
                // split drops the trailing empty element left by the final comma, so "49,45,"
                // gives exactly two items.
                String[] split = s.split(",");
                List<Byte> bytes = new ArrayList<>();
                for (String item : split) {
                    bytes.add(Byte.parseByte(item));
                }
                byte[] array = new byte[bytes.size()];
                for (int i = 0; i < bytes.size(); i++) {
                    array[i] = bytes.get(i);
                }
                s = new String(array, StandardCharsets.UTF_8);
                if (!TextUtils.isEmpty(s)) {
                    JSONArray spo2Array = new JSONArray();
                    JSONArray prArray = new JSONArray();
                    JSONArray piArray = new JSONArray();
                    JSONArray timeArray = new JSONArray();
                    // Fields are read in fours: "97-72-15-1000-96-70" gives spo2 [97,96], pr
                    // [72,70], pi [15] and time [1000]. The arrays can differ in length, and
                    // iterations past res.length/4 add nothing.
                    String[] res = s.split("-");
                    for (int i = 0; i < res.length; i++) {
                        if (i * 4 < res.length) {
                            spo2Array.add(Integer.parseInt(res[i * 4]));
                        }
                        if (i * 4 + 1 < res.length) {
                            prArray.add(Integer.parseInt(res[i * 4 + 1]));
                        }
                        if (i * 4 + 2 < res.length) {
                            piArray.add(Integer.parseInt(res[i * 4 + 2]));
                        }
                        if (i * 4 + 3 < res.length) {
                            timeArray.add(Long.parseLong(res[i * 4 + 3]));
                        }
                    }
                    // The arrays are stored only after every value has parsed, so a parse error
                    // returns no partial data.
                    jsonObject.put("spo2Array", spo2Array);
                    jsonObject.put("prArray", prArray);
                    jsonObject.put("piArray", piArray);
                    jsonObject.put("timeArray", timeArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
