/*
 * Shows a list of arbitrary objects as single text rows, taking each row's text from the item's
 * toString. Rows are recycled: the view holder is stored in the row's tag on first inflation and
 * read back on reuse. Item ids are simply the row positions.
 */
package com.garratec.oxicare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratec.oxicare.R;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> objList;

    public MyBaseAdapter(Context context, List<?> objList) {
        this.context = context;
        this.objList = objList;
    }

    @Override
    public int getCount() {
        return objList.size();
    }

    @Override
    public Object getItem(int position) {
        return objList.get(position);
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
            // Inflating with a null parent means the row's root layout parameters from the XML are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.base_adapter, null);
            holder.base_text_view = convertView.findViewById(R.id.base_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any item type works, but the shown text is exactly what that item's toString returns.
        holder.base_text_view.setText(objList.get(position).toString());

        return convertView;
    }

    private static class ViewHolder {
        TextView base_text_view;
    }
}
