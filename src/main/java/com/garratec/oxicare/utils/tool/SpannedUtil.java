/*
 * Builds one styled line from a version, a link text and a date, colouring the middle part and
 * joining the parts with non-breaking spaces.
 */
package com.garratec.oxicare.utils.tool;

import android.text.Html;
import android.text.Spanned;

/** 字符串文本颜色修改 */
public class SpannedUtil {
    /**
     * 设置颜色
     * version + 空格 + url + 空格 + date
     *
     * */
    public static Spanned textColor(String version, String url, String date) {
        // Arguments go in unescaped, so any '<' or '&' in them is read as HTML.
        return Html.fromHtml("<font color='#2C2C2C'>" + version + "</font>"
                        + "&nbsp;"
                        + "<font color='#E93F7F'>" + url + "</font>"
                        + "&nbsp;"
                        + "<font color='#2C2C2C'>" + date + "</font>");
    }

}
