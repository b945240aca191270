/*
 * Shows a bottom-anchored confirmation popup for wiping app data, sized from the host Activity's
 * display metrics. The cancel-labelled button deletes every file under FileUtil.PARENT_FILE_PATH
 * and every stored ReportHistory row, then shows a toast and notifies the static
 * PublicListener._wipeDataListener. The ok-labelled button and the close image only dismiss.
 * showPop must run before isShow or setPopSize do anything, since both treat a null popupWindow as
 * not shown, and context must be an Activity for the size helpers.
 */
package com.garratec.oxicare.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garratec.oxicare.R;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.di.PublicDao;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.pop.listener.PublicListener;
import com.garratec.oxicare.utils.file.FileUtil;
import com.garratec.oxicare.utils.tool.StringXML;
import com.garratec.oxicare.utils.tool.ToastUtil;

import java.util.List;

public class MyPopWipe {
    private final Context context;
    private final View mainView;
    /**
     * Null until showPop runs; each showPop call replaces it with a new window.
     */
    private PopupWindow popupWindow;

    public MyPopWipe(Context context, View mainView) {
        this.context = context;
        this.mainView = mainView;
    }

    public void showPop(float mHv) {
        popupWindow = new PopupWindow(dWidth(), dHeight(mHv));
        popupWindow.setFocusable(true);
        // A background drawable together with setFocusable(true) lets the back key and outside
        // touches dismiss the popup, which then runs the dismiss listener.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.layout_wipe_data, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // cancel() checks isShowing, so running it from the dismiss callback does not dismiss a
        // second time.
        popupWindow.setOnDismissListener(this::cancel);
        listener(view);

    }

    private void listener(View view) {
        view.findViewById(R.id.wipe_data_iv).setOnClickListener(v -> cancel());
        initData(view);
    }

    private void initData(View view) {
        Button button_ok = view.findViewById(R.id.wipe_data_ok_btn);
        Button button_cancel = view.findViewById(R.id.wipe_data_cancel_btn);
        button_ok.setOnClickListener(v -> {
            cancel();
        });

        // Removes all stored files and report history
        button_cancel.setOnClickListener(v -> {
            try {
                FileUtil.deleteAllFiles(FileUtil.PARENT_FILE_PATH);
                PublicDao publicDao = new PublicImpl(context);
                List<ReportHistory> historyList = publicDao.findAllReportHistory();
                // A null or empty history list skips the loop; the files were already deleted by
                // this point.
                if (historyList != null && historyList.size() > 0) {
                    for (ReportHistory reportHistory : historyList) {
                        publicDao.deleteReportHistoryByHistoryUuid(reportHistory.get_HistoryUuid());
                    }
                }
            } catch (Exception e) {
                // Any failure ends the click with no toast and no listener call; files or rows
                // removed before the exception stay removed.
                e.printStackTrace();
                return;
            }

            // Reached only when deletion did not throw. The popup stays open afterwards.
            ToastUtil.showToastShort(StringXML.getString(R.string.cleaned_up));
            if (PublicListener._wipeDataListener != null)
                PublicListener._wipeDataListener.isWipe(true);

        });
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void cancel() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    public void setPopSize(float mHv) {
        try {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.update(dWidth(), dHeight(mHv));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Truncated 99% of screen width, e.g. 1080 px gives (int) 1069.2 = 1069.
        return (int) (dm.widthPixels * 0.99f);
    }

    private int dHeight(float mHv) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // mHv is a fraction of screen height: 2340 px with mHv 0.5 gives 1170 px.
        return (int) (dm.heightPixels * mHv);
    }
}
