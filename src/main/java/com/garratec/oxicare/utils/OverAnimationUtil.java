/*
 * Applies slide transitions to an activity; call a method right after startActivity or finish for
 * the animation to take effect.
 */
package com.garratec.oxicare.utils;

import android.app.Activity;

import com.garratec.oxicare.R;

public class OverAnimationUtil {
    public static void rightToLeft(Activity activity) {
        activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    public static void leftToRight(Activity activity) {
        activity.overridePendingTransition(R.anim.left_to_right_out, R.anim.left_to_right_in);
    }
}
