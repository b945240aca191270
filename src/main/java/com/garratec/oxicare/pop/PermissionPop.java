/*
 * Shows a bottom-anchored popup built from the my_per layout. While it is open, the host Activity
 * window is dimmed, mainView is shrunk, the status bar turns black and titleView's background is
 * swapped; dismissal restores all four. These visual changes are routed through mHandler messages
 * 1, 2 and 3. Closing through the per_back view, or any dismissal, stores Permission = true in the
 * private "per" preferences. setPopSize resizes an open popup by resetting the shrink, updating
 * the size, and shrinking again shortly after.
 */
package com.garratec.oxicare.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garratec.oxicare.R;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;

public class PermissionPop {
    private final Context context;
    private final View mainView;
    private final View titleView;
    /**
     * Opened in the constructor, so every cancel() writes to the same preferences file.
     */
    private final SharedPreferences mSharedPreferences;
    private PopupWindow popupWindow;

    public PermissionPop(Context context, View mainView, View titleView) {
        this.context = context;
        this.mainView = mainView;
        this.titleView = titleView;
        mSharedPreferences = context.getSharedPreferences("per", Context.MODE_PRIVATE);
    }

    public void showPop(float mHv) {
        popupWindow = new PopupWindow(dWidth(), dHeight(mHv));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.my_per, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Restores the background first; cancel() then records the flag, and its isShowing check
        // skips a second dismiss.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        // Dim and shrink only once showAtLocation has actually put the window on screen.
        if (popupWindow != null && popupWindow.isShowing()) mHandler.sendEmptyMessage(1);
        listener(view);
    }


    // 1: dim and shrink the background, 2: restore it, 3: shrink again after a resize
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        setAlpha(0.9f);
                        UIScale.scaleWindow(mainView);
                        AppBarColor.setBarBlackColor((Activity) context);
                        titleView.setBackgroundResource(R.drawable.round_background_explain);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        setAlpha(1f);
                        UIScale.resetWindow(mainView);
                        AppBarColor.setBarColor((Activity) context);
                        titleView.setBackgroundResource(R.color.colorAccent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    UIScale.scaleWindow(mainView);
                    break;
            }
            return false;
        }
    });

    @SuppressLint("ClickableViewAccessibility")
    private void listener(View view) {
        @SuppressLint("CutPasteId") View statement = view.findViewById(R.id.per_back);
        statement.setOnClickListener(v -> cancel());

        TextView privacy_text = view.findViewById(R.id.privacy);
        // LinkMovementMethod makes link spans in the privacy text clickable.
        privacy_text.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void cancel() {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putBoolean("Permission", true);
            // commit writes synchronously, so the flag is stored before the popup is dismissed.
            edit.commit();
        }

        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    public void setPopSize(float mHv) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                // Clears the kept shrink before the resize; message 3, sent 10 ms later, applies
                // it again to the resized layout.
                UIScale.resetWindow(mainView);
                popupWindow.update(dWidth(), dHeight(mHv));
                mHandler.sendEmptyMessageDelayed(3,10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 99% of width, truncated, e.g. 1440 px gives 1425.
        return (int) (dm.widthPixels * 0.99f);
    }

    private int dHeight(float mHv) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.heightPixels * mHv);
    }

    /**
     * Sets the alpha of the whole Activity window: 0.9 while the popup shows and 1 after
     * dismissal. A non-Activity context is caught and only printed.
     */
    private void setAlpha(float f) {
        try {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = f;
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
