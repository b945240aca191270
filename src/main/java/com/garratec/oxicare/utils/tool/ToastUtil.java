/*
 * Shows short or long toasts from text or from a string resource, always through one Toast kept in
 * a static field. The first call creates it with the application context. Later calls replace its
 * text and duration and show it again, so a new message takes over the one on screen instead of
 * queuing behind it.
 */
package com.garratec.oxicare.utils.tool;

import android.widget.Toast;

import com.garratec.oxicare.application.MyApplication;

public class ToastUtil {

    /**
     * Shared by all four methods, created on first use and never cleared.
     */
    private static Toast toast;

    public static void showToastShort(String content) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    public static void showToastLong(String content) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getContext(), content, Toast.LENGTH_LONG);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showToastShort(int resId) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getContext(), StringXML.getString(resId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(StringXML.getString(resId));
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    public static void showToastLong(int resId) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getContext(), StringXML.getString(resId),  Toast.LENGTH_LONG);
        } else {
            toast.setText(StringXML.getString(resId));
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }


}
