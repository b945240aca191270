/*
 * Looks up a string resource through the application context, so no Activity is needed.
 */
package com.garratec.oxicare.utils.tool;

import com.garratec.oxicare.application.MyApplication;

/** 字符串工具类 */
public class StringXML {

    /** 获取String.xml内的字符串 */
    public static String getString(int resId) {
        return MyApplication.getContext().getResources().getString(resId);
    }

}
