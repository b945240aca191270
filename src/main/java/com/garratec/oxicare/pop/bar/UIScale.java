/*
 * Animates a background view between full size and a slightly shrunken size about its centre, each
 * over 300 ms with the end state kept.
 */
package com.garratec.oxicare.pop.bar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class UIScale {
    public static void scaleWindow(View bgView) {
        // Shrinks to 90% width and 98% height; fillAfter keeps that size until another animation
        // replaces it.
        ScaleAnimation mScaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnim.setDuration(300);
        mScaleAnim.setFillAfter(true);
        bgView.setAnimation(mScaleAnim);
        bgView.startAnimation(mScaleAnim);
    }
    public static void resetWindow(View bgView) {
        // Scales from 1.0 to 1.0, replacing the kept shrink so the view shows at full size.
        ScaleAnimation mScaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnim.setDuration(300);
        mScaleAnim.setFillAfter(true);
        bgView.setAnimation(mScaleAnim);
        bgView.startAnimation(mScaleAnim);
    }
}
