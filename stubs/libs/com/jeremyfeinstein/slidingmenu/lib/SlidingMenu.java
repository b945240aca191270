/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no reachable registry
 * serves: a left menu behind the activity's content. Showing the menu moves the content right by
 * the menu width at once (no animation, no touch gestures); shadow, fade, mode and touch mode
 * values are kept only.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menuLayer;
    private final FrameLayout contentLayer;
    private View menu;
    private boolean menuShowing;
    /** Menu width in px; -1 means the view's width minus the behind offset. */
    private int behindWidth = -1;
    private int behindOffset;

    private int mode;
    private int touchModeAbove;
    private int shadowWidthRes;
    private int shadowDrawableRes;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        menuLayer = new FrameLayout(context);
        menuLayer.setVisibility(INVISIBLE);
        contentLayer = new FrameLayout(context);
        addView(menuLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the children of the activity's content view into the content layer. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored, so even SLIDING_WINDOW wraps only the content view's children,
        // whereas the library then moves the whole window decor, action bar included.
        ViewGroup root = activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            contentLayer.addView(child); // keeps the child's own layout params
        }
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        menuLayer.removeAllViews();
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, menuLayer, false);
        menuLayer.addView(menu);
    }

    public View getMenu() {
        return menu;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        applyWidth();
    }

    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        applyWidth();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showContent() {
        menuShowing = false;
        menuLayer.setVisibility(INVISIBLE);
        contentLayer.setTranslationX(0);
    }

    private void showMenu() {
        menuShowing = true;
        menuLayer.setVisibility(VISIBLE);
        contentLayer.setTranslationX(menuWidth());
    }

    private int menuWidth() {
        return behindWidth >= 0 ? behindWidth : Math.max(0, getWidth() - behindOffset);
    }

    private void applyWidth() {
        LayoutParams lp = (LayoutParams) menuLayer.getLayoutParams();
        lp.width = behindWidth >= 0 ? behindWidth : LayoutParams.MATCH_PARENT;
        lp.rightMargin = behindWidth >= 0 ? 0 : behindOffset;
        menuLayer.setLayoutParams(lp);
        contentLayer.setTranslationX(menuShowing ? menuWidth() : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentLayer.setTranslationX(menuShowing ? menuWidth() : 0);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int dimenRes) {
        this.shadowWidthRes = dimenRes;
    }

    public void setShadowDrawable(int drawableRes) {
        this.shadowDrawableRes = drawableRes;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }
}
