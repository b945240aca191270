/*
 * Shows a bottom-anchored popup that lists every stored user beside the report histories of the
 * chosen user, newest first. showPop sizes and shows the popup, posts a message that dims the host
 * screen, then fills both lists in listener. Dismissal posts the restore message. Picking a user
 * reloads histories through PreData, which first deletes any record whose data file unCompress
 * returns empty for and then queries again. hisReport is shared by the user and date tap handlers,
 * so a tapped date position indexes the list loaded last, and the record goes to onHistoryDateItem
 * only if its file exists and is non-empty.
 */
package com.garratec.oxicare.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garratec.oxicare.R;
import com.garratec.oxicare.adapter.AllAdapter;
import com.garratec.oxicare.adapter.DateAdapter;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicDao;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;
import com.garratec.oxicare.utils.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MyPopHistory {

    private final Context context;
    private final View mainView, titleView;
    private PopupWindow popupWindow;
    private DateAdapter adapter;
    private List<ReportHistory> hisReport;
    /**
     * Message 1 dims the window to 0.9 alpha, scales mainView and darkens the bars and title.
     * Message 2 undoes each of those. Message 3 only rescales after a resize. A failing step in 1
     * or 2 skips the rest of that case and prints the error instead of crashing.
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
     * Gets the tapped history record; while null, date taps do nothing.
     */
    private onHistoryDateItem onHistoryDateItem;

    public MyPopHistory(Context context, View mainView, View titleView) {
        this.context = context;
        this.mainView = mainView;
        this.titleView = titleView;
    }

    /**
     * _h is a fraction of screen height: 0.6 on a 2000-pixel display gives a 1200-pixel popup.
     * Width is always 99% of screen width.
     */
    public void showPop(float _h) {
        popupWindow = new PopupWindow(dWidth(), dHeight(_h));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_history_pop, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Runs on any dismissal, by outside touch, back key or cancel(), so the dimming is undone
        // on every path.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        // Dimming is posted rather than run inline, and is skipped when the popup did not come up.
        if (popupWindow != null && popupWindow.isShowing()) {
            mHandler.sendEmptyMessage(1);
        }
        listener(view);
    }

    /**
     * With no stored users nothing is bound, and neither list gets an adapter.
     */
    private void listener(View v) {
        ListView userList = v.findViewById(R.id.all_user_listView);
        ListView dateList = v.findViewById(R.id.all_date_listView);
        PublicDao dao = new PublicImpl(context);
        List<UserInfo> list = dao.findAllUsers();
        if (list != null && list.size() > 0) {
            // Sorting by id descending puts the highest id first, so the initial PreData call with
            // position 0 loads that user; users is built from the sorted list, so tap positions
            // match list indices.
            _userSort(list);
            List<String> users = new ArrayList<>();
            for (UserInfo userInfo : list)
                users.add(userInfo.get_UserName());
            AllAdapter allAdapter = new AllAdapter(context, users);
            userList.setAdapter(allAdapter);
            allAdapter.notifyDataSetChanged();
            // The date list gets an empty adapter first, so it stays bound even when the first
            // user has no histories.
            adapter = new DateAdapter(context, new ArrayList<>());
            dateList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hisReport = PreData(dao, list, 0);
            if (hisReport != null && hisReport.size() > 0) {
                _hisSort(hisReport);
                adapter.setReportHistory(hisReport);
                adapter.notifyDataSetChanged();
            }
            // Each tap highlights the row and re-queries; with no histories the adapter gets an
            // empty list rather than keeping the previous user's rows.
            allAdapter.setOnSelectUser(position -> {
                allAdapter.setColor(position);
                allAdapter.notifyDataSetChanged();
                hisReport = PreData(dao, list, position);
                if (hisReport != null && hisReport.size() > 0) {
                    _hisSort(hisReport);
                    adapter.setReportHistory(hisReport);
                } else adapter.setReportHistory(new ArrayList<>());
                adapter.notifyDataSetChanged();
            });
            // Registered only here, because adapter exists only once users were found.
            listenerDate();
        }
    }

    private void listenerDate() {
        if (adapter != null) {
            adapter.setOnHisDateListener(position -> {
                // position indexes hisReport, which was handed to the adapter, so both hold the
                // same rows.
                if (hisReport != null && hisReport.size() > 0) {
                    File data = new File(hisReport.get(position).get_DataPath());
                    // A missing, non-regular or zero-length file is ignored silently.
                    if (data.exists() && data.isFile() && data.length() > 0 && onHistoryDateItem != null) {
                        onHistoryDateItem._HistoryInfo(hisReport.get(position));
                    }
                }
            });
        }
    }

    /**
     * Descending start time: values 300, 100, 200 become 300, 200, 100.
     */
    private void _hisSort(List<ReportHistory> list) {
        list.sort(Comparator.comparingInt(ReportHistory::get_StartTime).reversed());
    }

    private void _userSort(List<UserInfo> list) {
        list.sort(Comparator.comparingInt(UserInfo::get_Id).reversed());
    }

    /**
     * Returns null when there are no users or the user has no histories. Otherwise it deletes each
     * history whose file unCompress reads as null or empty, then re-reads so deleted rows drop
     * out. That re-read may itself come back empty, which callers check for too.
     */
    private List<ReportHistory> PreData(PublicDao dao, List<UserInfo> list, int position) {
        List<ReportHistory> reportHistories;
        if (list != null && list.size() > 0) {
            reportHistories = dao.findAllReportHistoryByUuid(list.get(position).get_UserUuid());
            if (reportHistories != null && reportHistories.size() > 0) {
                for (int i = 0; i < reportHistories.size(); i++) {
                    String failData = FileUtil.unCompress(reportHistories.get(i).get_DataPath());
                    if (TextUtils.isEmpty(failData)) {
                        dao.deleteReportHistoryByHistoryUuid(reportHistories.get(i).get_HistoryUuid());
                    }
                }
                return dao.findAllReportHistoryByUuid(list.get(position).get_UserUuid());
            }
        }
        return null;
    }

    public void cancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }


    /**
     * Scaling is reset before resizing, and message 3 reapplies it 10 ms later; nothing happens
     * while the popup is hidden.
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
     * 1080 pixels wide gives 1069.2, truncated to 1069.
     */
    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels * 0.99f);
    }

    /**
     * Requires context to be an Activity; otherwise the cast throws, and showPop does not catch
     * it.
     */
    private int dHeight(float _h) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.heightPixels * _h);
    }

    /**
     * Changes alpha on the whole activity window: 0.9 dims it and 1 restores it.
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

    public void setOnHistoryDateItem(MyPopHistory.onHistoryDateItem onHistoryDateItem) {
        this.onHistoryDateItem = onHistoryDateItem;
    }


    public interface onHistoryDateItem {
        void _HistoryInfo(ReportHistory reportHistory);
    }

}
