/*
 * Shows the disclaimer layout in a popup anchored to the bottom of mainView, and restyles the host
 * screen while it is open. showPop builds and shows the window, then queues message 1, which dims
 * the host window, scales mainView, darkens the status bar and recolors titleView. Dismissal
 * queues message 2, which undoes each of those changes. setPopSize resizes a showing popup through
 * message 3. cancel is private, so outside code cannot close the popup; the disclaimer_iv button
 * calls it.
 */
package com.garratec.oxicare.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.garratec.oxicare.R;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;

/**
 * Disclaimers
 */
public class MyPopDisclaimer {
    private final Context context;
    private PopupWindow popupWindow;
    private final View mainView;
    private final View titleView;
    public MyPopDisclaimer(Context mContext, View mView, View titleView) {
        context = mContext;
        mainView = mView;
        this.titleView = titleView;
    }
    public void showPop(float heightP){
        // The window is 99% of screen width by heightP of screen height, and each call replaces
        // any earlier window reference.
        popupWindow = new PopupWindow(dWidth(), dHeight(heightP));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_disclaimers, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Runs however the popup closes, so host styling is restored once per dismissal; cancel
        // here does nothing because the window has already stopped showing.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        // Queued rather than called inline, and only when showAtLocation left the window showing.
        if (popupWindow != null && popupWindow.isShowing()) mHandler.sendEmptyMessage(1);
        listener(view);//监听按钮点击
    }
    //监听按钮点击
    private void listener(View view) {
        /*关闭窗口*/
        view.findViewById(R.id.disclaimer_iv).setOnClickListener(v -> cancel());
    }
    public boolean isShow(){ return popupWindow != null && popupWindow.isShowing();}
    private void cancel(){ if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss(); }
    /**
     * Has no effect unless the popup is showing; the scale is reset before the resize and
     * reapplied through message 3 after 10 ms.
     */
    public void setPopSize(float heightP){
        try{
            if (popupWindow == null || !popupWindow.isShowing())return;
            UIScale.resetWindow(mainView);
            popupWindow.update(dWidth(), dHeight(heightP));
            mHandler.sendEmptyMessageDelayed(3, 10);
        }catch (Exception e){ e.printStackTrace(); }
    }
    private int dWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.widthPixels * 0.99f);
    }
    /**
     * Truncates to int, so 0.5 of 1920 pixels gives 960; context must be an Activity or the cast
     * throws.
     */
    private int dHeight(float heightPercent) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.heightPixels * heightPercent);
    }
    private void setAlpha(float alpha){
        try{
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
        }catch (Exception e){ e.printStackTrace(); }
    }
    /**
     * Uses the looper of the constructing thread, and returning false lets Handler's own
     * handleMessage also see each message.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1://窗口显示
                    try {
                        setAlpha(0.9f);
                        UIScale.scaleWindow(mainView);
                        AppBarColor.setBarBlackColor((Activity) context);
                        titleView.setBackgroundResource(R.drawable.round_background_explain);
                    }catch (Exception e){e.printStackTrace();}
                    break;
                case 2://窗口隐藏
                    try {
                        setAlpha(1);
                        UIScale.resetWindow(mainView);
                        AppBarColor.setBarColor((Activity) context);
                        titleView.setBackgroundResource(R.color.colorAccent);
                    }catch (Exception e){e.printStackTrace();}
                    break;
                case 3:
                    UIScale.scaleWindow(mainView);
                    break;
            }
            return false;
        }
    });
}
