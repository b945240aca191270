/*
 * Sets view heights and widths from dimension resources and the display height. setBarSize and
 * setHBarSize fix topView's height from a dimension resource, then give mainView the display
 * height left after topView and bottomView, scaled down. The other methods copy dimension
 * resources into a view's layout params. Each method catches any exception and only prints it,
 * leaving the views as they were at that point.
 */
package com.garratec.oxicare.pop.bar;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AppActionBar {
    public static void setBarSize(Activity activity, View bottomView,
                                  View topView, int height, View mainView, float heightRatio) {
        try {
            ViewGroup.LayoutParams topLP = topView.getLayoutParams();
            // getDimension returns pixels for the dimension resource id, truncated here.
            // topLP.height is set first because the mainView calculation below reads it.
            topLP.height = (int) activity.getResources().getDimension(height);
            topView.setLayoutParams(topLP);
            ViewGroup.LayoutParams bottomLP = bottomView.getLayoutParams();

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dheight = dm.heightPixels;
            ViewGroup.LayoutParams mainLP = mainView.getLayoutParams();
            // Screens 2000 px tall or more keep 99.5% of the remainder, shorter ones 95.5%: 2340 -
            // 150 - 200 = 1990 gives 1980, and 1920 - 150 - 200 = 1570 gives 1499. bottomLP.height
            // is used as stored, so a MATCH_PARENT (-1) or WRAP_CONTENT (-2) value enters the
            // subtraction as that negative number.
            if (dheight >= 2000)
                mainLP.height = (int) ((dheight - topLP.height - bottomLP.height) * 0.995f);
            else
                mainLP.height = (int) ((dheight - topLP.height - bottomLP.height) * 0.955f);
            mainView.setLayoutParams(mainLP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHBarSize(Activity activity, View bottomView,
                                  View topView, int height, View mainView, float heightRatio) {
        try {
            ViewGroup.LayoutParams topLP = topView.getLayoutParams();
            topLP.height = (int) activity.getResources().getDimension(height);
            topView.setLayoutParams(topLP);
            ViewGroup.LayoutParams bottomLP = bottomView.getLayoutParams();

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dheight = dm.heightPixels;
            ViewGroup.LayoutParams mainLP = mainView.getLayoutParams();
            // Same as setBarSize, but the caller's heightRatio replaces the fixed factors, e.g.
            // 1990 px left with ratio 0.9 gives 1791.
            mainLP.height = (int) ((dheight - topLP.height - bottomLP.height) * heightRatio);
            mainView.setLayoutParams(mainLP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTitleBarSize(Activity activity, View mainView, int height) {
        try {
            ViewGroup.LayoutParams mainLP = mainView.getLayoutParams();
            mainLP.height = (int) activity.getResources().getDimension(height);
            mainView.setLayoutParams(mainLP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setImageSize(Activity activity, View mainView, int w, int h) {
        try {
            ViewGroup.LayoutParams mainLP = mainView.getLayoutParams();
            mainLP.width = (int) activity.getResources().getDimension(w);
            mainLP.height = (int) activity.getResources().getDimension(h);
            mainView.setLayoutParams(mainLP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTextViewSize(Activity activity, View textView, int w, int h) {
        try {
            ViewGroup.LayoutParams mainLP = textView.getLayoutParams();
            mainLP.width = (int) activity.getResources().getDimension(w);
            mainLP.height = (int) activity.getResources().getDimension(h);
            textView.setLayoutParams(mainLP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
