/*
 * Lists stored report histories, one row per record, titled with the record's start time formatted
 * as date and time. The list can be replaced with setReportHistory, and tapping a row reports its
 * position to the OnHisDate listener if one is set. Rows are recycled through a view holder.
 */
package com.garratec.oxicare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratec.oxicare.R;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.utils.date_utils.DateUtil;

import java.util.List;

public class DateAdapter extends BaseAdapter {
    private final Context context;
    private List<ReportHistory> reportHistory;

    public DateAdapter(Context context, List<ReportHistory> reportHistory) {
        this.context = context;
        this.reportHistory = reportHistory;
    }

    /**
     * Only swaps the list; the view shows the new data after the caller triggers a refresh.
     */
    public void setReportHistory(List<ReportHistory> reportHistory) {
        this.reportHistory = reportHistory;
    }

    @Override
    public int getCount() {
        return reportHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return reportHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.date_adapter, null);
            holder.data_adapter_title = convertView.findViewById(R.id.data_adapter_title);
            holder.his_rl = convertView.findViewById(R.id.his_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (reportHistory != null){
            // Start time is held in seconds and multiplied by 1000 for the formatter; for example
            // 1,700,000,000 s becomes 1,700,000,000,000 ms. The long literal makes the product use
            // long arithmetic so it does not overflow an int.
            holder.data_adapter_title.setText(DateUtil.YEAR_MONTH_DAY_HOUR_MINUTE_SECOND(reportHistory.get(position).get_StartTime() * 1000L));

            // A listener is set on each bind, so a recycled row always reports its current
            // position rather than the one it was first built for.
            holder.his_rl.setOnClickListener(v -> {
                if (onHisDateListener != null) {
                    onHisDateListener.select(position);
                }
            });
        }

        return convertView;
    }

    private OnHisDate onHisDateListener;

    public void setOnHisDateListener(OnHisDate onHisDateListener) {
        this.onHisDateListener = onHisDateListener;
    }

    public interface OnHisDate {
        void select(int position);
    }

    private static class ViewHolder {
        TextView data_adapter_title;
        LinearLayout his_rl;
    }
}
