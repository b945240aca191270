/*
 * Shows the selected user's report as SpO2 and pulse-rate line charts and exports the loaded data
 * as an Excel file through the Android share sheet. Most work runs as numbered messages on
 * mHandler: 1 and 2 resize for portrait and landscape, 3 clears the charts and data, 4 exports, 5
 * sets the first layout and the chart descriptions, 6 loads a report for
 * ConstUtil.SELECT_USER_UUID, and 7 shows the loading dialog. showChart parses the report's data
 * file into objectData, which the charts and the export both use. The history popup, the range
 * radio buttons and the user add, select, delete and wipe callbacks either set reportHistory or
 * clear it. onAttach must run before onCreateView because initView reads mActivity.
 */
package com.garratec.oxicare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.MainActivity;
import com.garratec.oxicare.R;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.pop.MyPopHistory;
import com.garratec.oxicare.pop.bar.AppActionBar;
import com.garratec.oxicare.pop.dialog.Loading;
import com.garratec.oxicare.pop.listener.PublicListener;
import com.garratec.oxicare.utils.chart.LineChartInViewPager;
import com.garratec.oxicare.utils.chart.MaxAndMinValue;
import com.garratec.oxicare.utils.chart.mp.ChartUtil;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.file.du.DataUtil;
import com.garratec.oxicare.utils.file.excel.ExcelUtil;
import com.garratec.oxicare.utils.fp.FileProviderUtil;
import com.garratec.oxicare.utils.tool.StringXML;
import com.garratec.oxicare.utils.tool.ToastUtil;

import java.util.List;

/**
 * 历史界面：展示所选用户的历史记录图表，并支持导出 excel
 */
public class HistoryFragment extends Fragment implements MyPopHistory.onHistoryDateItem,
        PublicListener._AddUserListener, PublicListener._SelectUserListener,
        PublicListener._WipeDataListener {
    /**
     * Cached after the first inflation; the handler also looks up history_parent through it.
     */
    private View view;
    private MainActivity mActivity;
    private LineChartInViewPager spo2_chart, pr_chart;

    private RelativeLayout history_rl;
    private MyPopHistory pop;
    /**
     * isAll keeps the radio choice, so later reloads from message 6 or from a popup pick draw in
     * the same reset mode.
     */
    private boolean isPortrait = true, isAll = false;
    private LinearLayout mainBottomView;
    /**
     * The parsed data of the current report; export requires it to be non-null. It is only set
     * while reportHistory is set, and message 3 clears both together.
     */
    private JSONObject objectData;
    private ReportHistory reportHistory;
    private Loading loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and reuses the view. It is detached from any earlier parent first, because
        // Android does not allow a view to be added to a second parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history, container, false);
            initView(view);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        spo2_chart = view.findViewById(R.id.spo2_chart);
        pr_chart = view.findViewById(R.id.pr_chart);
        history_rl = view.findViewById(R.id.history_rl);
        // Depends on mActivity, which onAttach has already set.
        loading = new Loading(mActivity);
        view.findViewById(R.id.history_export).setOnClickListener(v ->
                mHandler.sendEmptyMessage(4));
        if (mActivity != null) {
            RelativeLayout mainLayout = mActivity.getMainLayout();
            mainBottomView = mActivity.getMainBottomView();
            pop = new MyPopHistory(mActivity, mainLayout, history_rl);
            view.findViewById(R.id.history_all_data).setOnClickListener(v -> {
                // The pop uses 0.94 in portrait and 0.89 in landscape, the same sizes as handler
                // cases 1 and 2.
                if (isPortrait) {
                    pop.showPop(0.94F);
                } else pop.showPop(0.89F);
            });
        }
        pop.setOnHistoryDateItem(this);
        // After 10 ms, message 5 sizes the bars for portrait and sets the chart descriptions.
        mHandler.sendEmptyMessageDelayed(5, 10);
        // Registers this fragment for the user callbacks; each of the is* methods below clears the
        // charts through message 3 when it receives true.
        PublicListener._setAddUserListener(this);
        PublicListener._setSelectUserListener(this);
        PublicListener._setWipeDataListener(this);

        ((RadioGroup) view.findViewById(R.id.rg)).setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_all:
                    isAll = true;
                    showChart(true, true);
                    break;
                case R.id.rb_slide:
                    isAll = false;
                    showChart(true, false);
                    break;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data loads only while ConstUtil.isLoading is set. The flag is cleared afterwards, so
        // later resumes do not reload until the flag is set again. Message 7 at 10 ms shows the
        // dialog, and message 6 at 500 ms loads the data.
        if (!ConstUtil.isLoading) return;//判断加载状态
        mHandler.sendEmptyMessageDelayed(7, 10);//打开加载动画
        mHandler.sendEmptyMessageDelayed(6, 500);//载入数据
        ConstUtil.isLoading = false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape change isPortrait; any other orientation value leaves the
        // layout as it is.
        int mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            mHandler.sendEmptyMessage(1);
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the hosting activity is a MainActivity.
        mActivity = (MainActivity) context;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        objectData = null;
    }

    /**
     * The callback returns false for every message, so the Handler's own handleMessage also runs;
     * by default that does nothing.
     */
    public final Handler mHandler = new Handler(msg -> {
        LinearLayout history_parent = view.findViewById(R.id.history_parent);
        switch (msg.what) {
            case 1:
                AppActionBar.setBarSize(mActivity, mainBottomView, history_rl, R.dimen.dp_45, history_parent, 0.98F);
                if (pop != null && pop.isShow()) {
                    pop.setPopSize(0.94F);
                }
                break;
            case 2:
                AppActionBar.setBarSize(mActivity, mainBottomView, history_rl, R.dimen.dp_35, history_parent, 0.955F);
                if (pop != null && pop.isShow()) {
                    pop.setPopSize(0.89F);
                }
                break;
            case 3:
                try {
                    spo2_chart.clear();
                    pr_chart.clear();
                    // With objectData and reportHistory null, a later export only shows the
                    // no-data toast and the range buttons redraw nothing.
                    objectData = null;
                    reportHistory = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4: {//导出excel

                // reportHistory cannot be null here while objectData is set, because showChart
                // only fills objectData from a non-null reportHistory.
                if (objectData != null && mActivity != null) {
                    String path = ExcelUtil.excel(mActivity, objectData, reportHistory.get_UserUuid());
                    // If no Excel path is returned, the export stops without a message.
                    if (path == null) return false;
                    Uri uri = FileProviderUtil.fpUri(path);
                    if (uri != null) {
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                        share_intent.setType("application/octet-stream");//设置分享内容的类型
                        share_intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                        share_intent.putExtra(Intent.EXTRA_SUBJECT, "Excel");
                        share_intent.putExtra(Intent.EXTRA_TEXT, "Content: ");
                        //添加分享内容
                        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent shareIntent = Intent.createChooser(share_intent, "Share Excel");
                        List<ResolveInfo> resInfoList = mActivity.getPackageManager()
                                .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        // Grants URI access to every app that matches the chooser intent, so
                        // whichever target the user picks can read the FileProvider file.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            mActivity.grantUriPermission(packageName, uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        // Request code 100 is the value onActivityResult checks before it shows
                        // the send-success toast.
                        startActivityForResult(shareIntent, 100);//打开分享界面
                    }
                } else ToastUtil.showToastShort(StringXML.getString(R.string.no_data));
            }
            break;
            case 5:
                try {
                    AppActionBar.setBarSize(mActivity, mainBottomView, history_rl, R.dimen.dp_45, history_parent, 0.98F);
                    ChartUtil.initDescription(spo2_chart, pr_chart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6: {
                PublicImpl reportHistoryImpl = new PublicImpl(mActivity);
                // Takes the last entry of the returned list; with three reports it uses index 2.
                // An empty or null list leaves the charts as they are.
                List<ReportHistory> reportHistoryList = reportHistoryImpl.findAllReportHistoryByUuid(ConstUtil.SELECT_USER_UUID);
                if (reportHistoryList != null && reportHistoryList.size() > 0) {
                    reportHistory = reportHistoryList.get(reportHistoryList.size() - 1);
                    // Passes false for hasLoading because message 7 has already shown the dialog.
                    showChart(false, isAll);
                }
            }
            break;
            case 7:
                if (loading != null) {
                    loading.show();
                }
                break;
        }

        return false;
    });


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                ToastUtil.showToastShort(StringXML.getString(R.string.send_success));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * hasLoading controls whether the dialog is shown here, and isReset is passed on to
     * ChartUtil.lineChart. If the data file yields null or an empty object, the charts are not
     * redrawn, but objectData still takes that value.
     */
    private void showChart(boolean hasLoading, boolean isReset) {
        if (reportHistory != null) {
            if (loading != null && hasLoading) {
                loading.show();
            }
            objectData = DataUtil.getJsData(reportHistory.get_DataPath());
            if (objectData != null && objectData.size() > 0) {
                final JSONArray spo2JsonArray = objectData.getJSONArray("spo2Array");
                final JSONArray prJsonArray = objectData.getJSONArray("prArray");
                final JSONArray piJsonArray = objectData.getJSONArray("piArray");
                final JSONArray timeJsonArray = objectData.getJSONArray("timeArray");
                // The result from MaxAndMinValue for each series is passed with the series to
                // ChartUtil.lineChart.
                final JSONArray amSpo2 = MaxAndMinValue.maxAndMinValue(spo2JsonArray);
                final JSONArray amPr = MaxAndMinValue.maxAndMinValue(prJsonArray);
                // Chart updates are posted to the UI thread so that views are only changed from
                // that thread.
                mActivity.runOnUiThread(() -> {
                    ChartUtil.lineChart(spo2_chart, spo2JsonArray,
                            timeJsonArray, amSpo2, objectData, "spo2", isReset);
                    ChartUtil.lineChart(pr_chart, prJsonArray,
                            timeJsonArray, amPr, objectData, "pr", isReset);
                });
            }
        }

    }

    @Override
    public void _HistoryInfo(ReportHistory reportHistory) {
        if (mActivity != null && reportHistory != null) {
            this.reportHistory = reportHistory;
            showChart(true, isAll);
            ConstUtil.isLoading = false;
        }
        if (pop != null) {
            pop.cancel();
        }
    }

    @Override
    public void isSelect(boolean b) {
        // Only true triggers the clear; the work is done later on mHandler rather than inside the
        // callback.
        if (b) {
            mHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void isDelete(boolean b) {
        if (b) {
            mHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void isWipe(boolean b) {
        if (b) {
            mHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void isAdd(boolean b) {
        if (b) {
            mHandler.sendEmptyMessage(3);
        }
    }
}
