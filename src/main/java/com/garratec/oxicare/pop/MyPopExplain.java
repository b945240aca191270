/*
 * Shows an explanatory popup whose title, text and table visibility depend on a type key passed to
 * showPop, and restyles the host screen while it is open. showPop stores the key and the inflated
 * view, shows the window and queues message 1. The handler then dims and scales the host and fills
 * the content through initContent, so the text is set after the window appears. Dismissal queues
 * message 2 to restore the host, and setPopSize rescales through message 3.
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
import android.widget.TextView;

import com.garratec.oxicare.R;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;
import com.garratec.oxicare.utils.tool.StringXML;

/**
 * 说明
 */
public class MyPopExplain {
    private final Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private final View mainView;
    private final View titleView;
    /**
     * Set by showPop and read later by initContent; it is null before the first show.
     */
    private String type;
    public MyPopExplain(Context mContext, View mView, View titleView) {
        context = mContext;
        mainView = mView;
        this.titleView = titleView;
    }
    public void showPop(String t, float heightP){
        type = t;
        // Sizes the window at 99% of screen width and heightP of its height, so 0.7 of 2400 pixels
        // gives 1680.
        popupWindow = new PopupWindow(dWidth(), dHeight(heightP));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_explain, null);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Fires on any dismissal and restores host styling through message 2; the cancel call then
        // finds nothing showing.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        // Content is filled inside message 1, so it waits until the handler runs after the window
        // is shown.
        if (popupWindow != null && popupWindow.isShowing()) mHandler.sendEmptyMessage(1);
        listener(contentView);//监听按钮点击
    }
    //监听按钮点击
    private void listener(View view){
        //关闭窗口
        view.findViewById(R.id.explain_iv).setOnClickListener(v -> cancel());
    }
    public boolean isShow(){ return popupWindow != null && popupWindow.isShowing();}
    private void cancel(){ if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss(); }
    //Change height
    public void setPopSize(float heightP){
        try{
            // Only a showing popup is resized; mainView's scale is undone before update and
            // reapplied 10 ms later by message 3.
            if (popupWindow == null || !popupWindow.isShowing())return;
            UIScale.resetWindow(mainView);
            popupWindow.update(dWidth(), dHeight(heightP));
            mHandler.sendEmptyMessageDelayed(3, 10);
        }catch (Exception e){ e.printStackTrace(); }
    }
    //Determine the pop-up window size
    private int dWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.widthPixels * 0.99f);
    }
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
        }catch (Exception e){ e.printStackTrace();}
    }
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
                        // Shares the try with the styling, so a null type or a missing view is
                        // printed and leaves the text unset, and an earlier failure in this block
                        // skips it too.
                        initContent(contentView);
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
    /**
     * Set the content of the description
     */
    private void initContent(View view){
        TextView title = view.findViewById(R.id.explain_title);
        TextView content = view.findViewById(R.id.content_explain);
        View tableView = view.findViewById(R.id.my_table);
        // Only the keys spo2, pr and pi are matched; any other key leaves the title, text and
        // table as the layout inflated them.
        if (type.equals("spo2")){
            // INVISIBLE hides the table but keeps its space in the layout; only the pi key makes
            // it visible.
            tableView.setVisibility(View.INVISIBLE);
            title.setText(StringXML.getString(R.string.rl_spo2));
            content.setText(StringXML.getString(R.string.spo2_introduce));
        }else if (type.equals("pr")){
            tableView.setVisibility(View.INVISIBLE);
            title.setText(StringXML.getString(R.string.rl_pr));
            content.setText(StringXML.getString(R.string.pr_introduce));
        }else if (type.equals("pi")){
            tableView.setVisibility(View.VISIBLE);
            title.setText(StringXML.getString(R.string.rl_si));
            content.setText(StringXML.getString(R.string.pi_introduce));
        }
    }
}
