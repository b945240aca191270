/*
 * Shows a bottom popup where the user sets lower and upper limits for SpO2 and pulse rate with
 * four seek bars, then hands the chosen values to a LimitListener. showPop builds and displays the
 * window, initView looks up the views and wires the save button, and listener ties each seek bar
 * to its label. Screen changes go through mHandler: message 1 dims and scales the host screen on
 * open, 2 restores it on dismiss, 3 rescales after a resize, and 4 loads the stored limits into
 * the bars. Until showPop runs, popupWindow is null, so setPopSize, cancel and isShow do nothing.
 */
package com.garratec.oxicare.pop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.R;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;
import com.garratec.oxicare.pop.dialog.LimitDialog;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.tool.StringXML;

/**
 * 底部弹窗 血氧/脉率上下限设置
 */
public class MyLimitPop {

    /**
     * Receives the validated limits on save; when null, saving only closes the popup.
     */
    private LimitListener onSaveListener;

    private Context context;

    /**
     * Shows the error text when a lower limit is not below its upper limit; the popup stays open
     * in that case.
     */
    private final LimitDialog dialog;
    /**
     * Private "per" preferences file that message 4 reads to prefill the limits.
     */
    private SharedPreferences mSharedPreferences;

    public MyLimitPop(Context context, View mainView, View titleView, LimitDialog dialog) {
        this.context = context;
        this.mainView = mainView;
        this.titleView = titleView;
        this.dialog = dialog;
        mSharedPreferences = context.getSharedPreferences("per", Context.MODE_PRIVATE);
    }

    private PopupWindow popupWindow;
    private View mainView;
    private View titleView;
    /**
     * Each bar's progress is the value minus 50, so progress 0 stands for 50.
     */
    private SeekBar spo2_seekbar1,spo2_seekbar2,pr_seekbar1,pr_seekbar2;
    private TextView spo2_limit_max,spo2_limit_min,pr_limit_max,pr_limit_min;

    public void showPop(float fl) {
        // 屏幕宽高
        popupWindow = new PopupWindow(dWidth(), dHeight(fl));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置动画
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        // Inflated without a parent, so the size comes from the PopupWindow constructor: 99% of
        // the screen width and fl times its height. For example, fl 0.6 on a 2000-pixel-high
        // screen gives 1200 pixels.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_limit, null);
        popupWindow.setContentView(view);
        // 显示窗口
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Any dismissal posts message 2 to undo the dimming and scaling. The cancel call here
        // finds the window already hidden and does nothing.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        // Message 1 is only posted if the window really showed. It is handled after showPop
        // returns, on the handler's looper.
        if (null != popupWindow && popupWindow.isShowing()) {
            mHandler.sendEmptyMessage(1);
        }
        // Runs after the window is shown and posts message 4, which needs the views that initView
        // assigns first.
        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.limit_device_close).setOnClickListener(v -> cancel());
        spo2_limit_max = view.findViewById(R.id.spo2_limit_max);
        spo2_limit_min = view.findViewById(R.id.spo2_limit_min);
        spo2_seekbar1 = view.findViewById(R.id.spo2_seekbar1);
        spo2_seekbar2 = view.findViewById(R.id.spo2_seekbar2);

        pr_limit_max = view.findViewById(R.id.pr_limit_max);
        pr_limit_min = view.findViewById(R.id.pr_limit_min);
        pr_seekbar1 = view.findViewById(R.id.pr_seekbar1);
        pr_seekbar2 = view.findViewById(R.id.pr_seekbar2);

        // The seek bar listeners are attached before message 4 sets the progress, so loading
        // stored values also updates the labels through onProgressChanged.
        listener();
        view.findViewById(R.id.limit_save).setOnClickListener(v -> {
            String spo2_limit_min_str = spo2_limit_min.getText().toString().trim();//下限
            String spo2_limit_max_str = spo2_limit_max.getText().toString().trim();//上限
            String pr_limit_min_str = pr_limit_min.getText().toString().trim();//下限
            String pr_limit_max_str = pr_limit_max.getText().toString().trim();//上限

            // The labels are parsed rather than the bars, so the saved numbers are exactly what is
            // on screen.
            int change_spo2_min,change_spo2_max,change_pr_min,change_pr_max;
            // An empty label falls back to the same defaults that message 4 uses: SpO2 90 to 100,
            // pulse 60 to 150.
            if (TextUtils.isEmpty(spo2_limit_max_str)){
                change_spo2_max = 100;
            }else {
                change_spo2_max = Integer.parseInt(spo2_limit_max_str);
            }
            if (TextUtils.isEmpty(spo2_limit_min_str)){
                change_spo2_min = 90;
            }else {
                change_spo2_min = Integer.parseInt(spo2_limit_min_str);
            }
            if (TextUtils.isEmpty(pr_limit_max_str)){
                change_pr_max = 150;
            }else {
                change_pr_max = Integer.parseInt(pr_limit_max_str);
            }
            if (TextUtils.isEmpty(pr_limit_min_str)){
                change_pr_min = 60;
            }else {
                change_pr_min = Integer.parseInt(pr_limit_min_str);
            }

            // Only a strictly lower minimum passes. For example, SpO2 min 95 with max 95 shows the
            // SpO2 alert and returns without saving or closing. The SpO2 check runs first, so when
            // both pairs are wrong only its alert appears.
            if (change_spo2_min >= change_spo2_max){//血氧下限>=上限
                dialog.show(StringXML.getString(R.string.spo2_limit_alert));//设置范围有误
                return;
            }else if (change_pr_min >= change_pr_max){//脉率下限>=上限
                dialog.show(StringXML.getString(R.string.pr_limit_alert));//设置范围有误
                return;
            }
            // The arguments go in max, min order for each pair, matching LimitListener.change.
            if (onSaveListener != null)
                onSaveListener.change(change_spo2_max,change_spo2_min,change_pr_max,change_pr_min);
            // Closing fires the dismiss listener, which restores the host screen.
            cancel();
        });
        // Handled after showPop returns; it fills the bars and labels from the stored limits.
        mHandler.sendEmptyMessage(4);//更新视图
    }

    /**
     * 数值变化监听，进度条起点对应数值50
     * */
    private void listener(){
        spo2_seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 becomes a label of 90. This offset must match the minus 50 used in
                // message 4.
                spo2_limit_min.setText((progress+50)+"");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        spo2_seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                spo2_limit_max.setText((progress+50)+"");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        pr_seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pr_limit_min.setText((progress+50)+"");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        pr_seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pr_limit_max.setText((progress+50)+"");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Built at field initialisation with the constructing thread's looper, so messages run on that
     * thread after the current call returns.
     */
    private final Handler mHandler = new Handler(message -> {
        switch (message.what) {
            /*取消全屏*/
            case 2:
                // Each case wraps its steps, so a failure such as a context that is not an
                // Activity only prints the trace and skips the rest of that case.
                try {
                    setAlpha(1f);
                    UIScale.resetWindow(mainView);
                    AppBarColor.setBarColor((Activity) context);
                    titleView.setBackgroundResource(R.color.colorAccent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            /*全屏*/
            case 1:
                // Dims the activity window to 90% opacity and switches the status bar and the
                // title to the popup look.
                try {
                    setAlpha(0.9f);
                    UIScale.scaleWindow(mainView);
                    AppBarColor.setBarBlackColor((Activity) context);
                    titleView.setBackgroundResource(R.drawable.round_background_explain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Sent 10 ms after setPopSize resets the main view, to scale it again for the new
            // popup height.
            case 3:
                UIScale.scaleWindow(mainView);
                break;
            //更新视图
            case 4:
                // The value stored under ConstUtil.SELECT_USER_UUID is parsed as a JSON object
                // holding spo2_max, spo2_min, pr_max and pr_min. An empty string keeps the
                // defaults below.
                String param = mSharedPreferences.getString(ConstUtil.SELECT_USER_UUID, "");
                int spo2_max=100,spo2_min=90,pr_max=150,pr_min=60;
                if (!TextUtils.isEmpty(param)){
                    JSONObject object = JSON.parseObject(param);
                    // getIntValue yields 0 for a missing key, and the checks below turn that back
                    // into the default.
                    spo2_max = object.getIntValue("spo2_max");
                    spo2_min = object.getIntValue("spo2_min");
                    pr_max = object.getIntValue("pr_max");
                    pr_min = object.getIntValue("pr_min");
                }
                // Any value of 0 or below counts as unset; for example, a stored spo2_max of 0
                // becomes 100.
                if (spo2_max <= 0)
                    spo2_max = 100;
                if (spo2_min <= 0)
                    spo2_min = 90;
                if (pr_max <= 0)
                    pr_max = 150;
                if (pr_min <= 0)
                    pr_min = 60;
                // setProgress clamps to the bar's range and fires onProgressChanged only when the
                // progress changes. The explicit setText calls afterwards keep each label on the
                // stored value either way.
                spo2_seekbar1.setProgress(spo2_min-50);
                spo2_seekbar2.setProgress(spo2_max-50);
                spo2_limit_min.setText(spo2_min+"");
                spo2_limit_max.setText(spo2_max+"");
                pr_seekbar1.setProgress(pr_min-50);
                pr_seekbar2.setProgress(pr_max-50);
                pr_limit_min.setText(pr_min+"");
                pr_limit_max.setText(pr_max+"");

                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    });

    /**
     * 屏幕宽度（像素）
     */
    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay() .getMetrics(dm);
        // 99% of the screen width; for example, 1080 pixels gives 1069.
        return (int) (dm.widthPixels * 0.99f);
    }
    /**
     * 屏幕高度（像素）
     */
    private int dHeight(float fl) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay() .getMetrics(dm);
        // fl is a fraction of the screen height, and the cast truncates toward zero.
        return (int) (dm.heightPixels * fl);
    }

    /**
     * 当弹出Popupwindow时，背景变半透明
     *
     * @params bgAlpha 屏幕透明度0.0-1.0 1表示不透明
     */
    private void setAlpha(float bgAlpha) {
        try {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The alpha applies to the whole activity window behind the popup, with 1 meaning
            // opaque.
            lp.alpha = bgAlpha;
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        if (null != popupWindow && popupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 调整弹窗大小
     */
    public void setPopSize(float floats) {
        // Does nothing unless the popup is showing. The main view is reset to full size before the
        // resize and scaled again by message 3 ten milliseconds later.
        try {
            if (null != popupWindow && popupWindow.isShowing()) {
                UIScale.resetWindow(mainView);
                popupWindow.update(dWidth(), dHeight(floats));
                mHandler.sendEmptyMessageDelayed(3, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so the owner can close the popup; dismissing it posts message 2 through the dismiss
     * listener.
     */
    public void cancel() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnSaveListener(LimitListener listener) {
        onSaveListener = listener;
    }

    /**
     * 保存修改的上下限数据
     */
    public interface LimitListener {
        /**
         * Called once per successful save, with both pairs already checked so that each min is
         * below its max.
         */
        void change(int spo2_max,int spo2_min,int pr_max,int pr_min);
    }

}
