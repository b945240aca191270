/*
 * Shows a bottom popup with the app's version name and a back button that closes it. showPop
 * builds the window at 99% of the screen width and the given fraction of the screen height, and
 * setPopSize resizes it while it is showing. It does not dim or scale the host window.
 */
package com.garratec.oxicare.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratec.oxicare.R;
import com.garratec.oxicare.utils.tool.Version;

/**
 * 底部弹窗 关于
 */
public class MyPopAbout {

    private final View mainView;
    private PopupWindow popupWindow;
    private final Context context;

    public MyPopAbout(Context context, View view) {
        this.context = context;
        this.mainView = view;
    }

    public void showPop(float fl) {
        // 屏幕宽高
        popupWindow = new PopupWindow(dWidth(), dHeight(fl));
        popupWindow.setFocusable(true);//能否获得焦点
        popupWindow.setBackgroundDrawable(new ColorDrawable());//设置背景
        // 设置动画
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_about, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // The cancel call in the dismiss listener finds the window already hidden, so it has no
        // effect.
        popupWindow.setOnDismissListener(this::cancel);
        listener(view);
    }

    private void listener(View view) {
        // The back button is the popup's own close control; cancel only dismisses a window that is
        // showing.
        view.findViewById(R.id.about_back).setOnClickListener(view1 -> cancel());
        TextView version = view.findViewById(R.id.app_version);
        version.setText(Version.getVersionName());
    }

    /**
     * 屏幕高度（像素）
     */
    private int dHeight(float fl) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.heightPixels * fl);
    }

    /**
     * 屏幕宽度（像素）
     */
    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 99% of the screen width; for example, 1080 pixels gives 1069.
        return (int) (dm.widthPixels * 0.99f);
    }


    public boolean isShow() {
        if (null != popupWindow && popupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭弹窗
     */
    private void cancel() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 调整弹窗大小
     */
    public void setPopSize(float floats) {
        try {
            if (null != popupWindow && popupWindow.isShowing()) {
                // Only a showing popup is resized; calls before showPop or after closing do
                // nothing.
                popupWindow.update(dWidth(), dHeight(floats));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
