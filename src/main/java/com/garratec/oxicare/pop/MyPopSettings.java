/*
 * Shows a bottom popup with a four-entry settings list and dims the host screen while it is up,
 * following the same show, dim and restore sequence as the other popups. The first three entries
 * are reported by index to onClickSettingsItemListener. The fourth opens the privacy policy page
 * through an ACTION_VIEW intent without involving the listener. Dismissal by any path posts the
 * message that restores the window, bars and title.
 */
package com.garratec.oxicare.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garratec.oxicare.R;
import com.garratec.oxicare.adapter.MyBaseAdapter;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;
import com.garratec.oxicare.utils.tool.StringXML;

import java.util.Arrays;

public class MyPopSettings {

    private final Context context;
    private final View mainView, titleView;
    private PopupWindow popupWindow;
    /**
     * Message 1 dims the window to 0.9 alpha and darkens the bars and title, 2 restores alpha 1
     * and the normal colours, and 3 only rescales mainView after a resize.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 设置背景颜色变暗
                case 1:
                    try {
                        // 设置背景暗一点
                        setAlpha(0.9f);
                        UIScale.scaleWindow(mainView);
                        AppBarColor.setBarBlackColor((Activity) context);
                        titleView.setBackgroundResource(R.drawable.round_background_explain);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 恢复背景颜色
                case 2:
                    try {
                        // 设置背景亮一点
                        setAlpha(1f);
                        UIScale.resetWindow(mainView);
                        AppBarColor.setBarColor((Activity) context);
                        titleView.setBackgroundResource(R.color.colorAccent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 设置PopupWindow大小
                case 3:
                    UIScale.scaleWindow(mainView);
                    break;
            }
            return false;
        }
    });
    /**
     * Gets the index of the first three entries; while null, those taps do nothing.
     */
    private onClickSettingsItemListener onClickSettingsItemListener;

    public MyPopSettings(Context context, View mainView, View titleView) {
        this.context = context;
        this.mainView = mainView;
        this.titleView = titleView;
    }

    /**
     * _h is the fraction of screen height the popup takes; width is 99% of screen width.
     */
    public void showPop(float _h) {
        popupWindow = new PopupWindow(dWidth(), dHeight(_h));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_settings, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // The restore runs on every dismissal, whether by back icon, outside touch or back key.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        if (popupWindow != null && popupWindow.isShowing()) {
            mHandler.sendEmptyMessage(1);
        }
        listener(view);
    }

    /**
     * The back icon closes the popup, and the dismiss listener then undoes the dimming.
     */
    private void listener(View v) {
        View back = v.findViewById(R.id.setting_iv);
        back.setOnClickListener(v1 -> cancel());
        initData(v);
    }

    /**
     * The order of these strings sets the indices the click handler relies on: wipe data 0, about
     * 1, help 2, privacy policy 3.
     */
    private void initData(View v) {
        ListView mList = v.findViewById(R.id.settings_listView);
        MyBaseAdapter mAdapter = new MyBaseAdapter(context, Arrays.asList(
                StringXML.getString(R.string.settings_wipe_data),
                StringXML.getString(R.string.settings_about),
                StringXML.getString(R.string.help),
                StringXML.getString(R.string.privacy_policy)
        ));
        mList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Positions 0 to 2 are passed on unchanged, so tapping the about entry calls item(1); any
        // other position does nothing.
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                if (onClickSettingsItemListener != null) {
                    onClickSettingsItemListener.item(0);
                }
            } else if (position == 1) {
                if (onClickSettingsItemListener != null) {
                    onClickSettingsItemListener.item(1);
                }
            } else if (position == 2) {
                if (onClickSettingsItemListener != null) {
                    onClickSettingsItemListener.item(2);
                }
            } else if (position == 3) {
                // The policy page opens from the popup's own context, and the popup stays open
                // behind it.
                Uri uri = Uri.parse("https://privacy-policy.example/policy");
                Intent web = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(web);
            }
        });
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Private; reached from the back icon and the dismiss listener, and does nothing when already
     * hidden.
     */
    private void cancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Resets scaling, resizes to the new fraction, then rescales 10 ms later via message 3;
     * ignored while hidden.
     */
    public void setPopSize(float _h) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                UIScale.resetWindow(mainView);
                popupWindow.update(dWidth(), dHeight(_h));
                mHandler.sendEmptyMessageDelayed(3, 10L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1440 pixels wide gives 1425, the truncated 1425.6.
     */
    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels * 0.99f);
    }

    /**
     * 0.7 on a 2400-pixel display gives 1680; context must be an Activity.
     */
    private int dHeight(float _h) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.heightPixels * _h);
    }

    /**
     * Alpha applies to the whole activity window; errors are printed.
     */
    private void setAlpha(float alpha) {
        try {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnClickSettingsItemListener(MyPopSettings.onClickSettingsItemListener onClickSettingsItemListener) {
        this.onClickSettingsItemListener = onClickSettingsItemListener;
    }

    /**
     * _which is 0, 1 or 2, matching the first three list entries.
     */
    public interface onClickSettingsItemListener {
        void item(int _which);
    }

}
