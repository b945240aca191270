/*
 * Shows a list of arbitrary objects, one row each, using each item's toString as its text. One
 * row, chosen with setColor, shows a marker image while the others hide it. Tapping a row reports
 * its position through the OnSelectUser callback if one is set, and recycled rows reuse their view
 * holder.
 */
package com.garratec.oxicare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratec.oxicare.R;

import java.util.List;

public class AllAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> objList;
    /**
     * Position of the marked row; 0 until setColor is called, so the first row is marked by
     * default.
     */
    private int index;

    public AllAdapter(Context context, List<?> objList) {
        this.context = context;
        this.objList = objList;
    }

    /**
     * The new mark shows only on rows drawn after this call, so callers need to refresh the list
     * to see it.
     */
    public void setColor(int index){
        this.index = index;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.all_adapter, null);

            holder.all_user_adapter_tv = convertView.findViewById(R.id.all_user_adapter_tv);
            holder.user_rl = convertView.findViewById(R.id.user_rl);
            holder.presence_online = convertView.findViewById(R.id.presence_online);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row text comes from toString, so the item's own toString decides what is shown.
        holder.all_user_adapter_tv.setText(objList.get(position).toString());

        holder.user_rl.setOnClickListener(v->{
            if (onSelectUser != null) {
                onSelectUser.select(position);
            }
        });



        if (index == position) {
            holder.presence_online.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so row layout stays the same
            // whether marked or not.
            holder.presence_online.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private OnSelectUser onSelectUser;

    public void setOnSelectUser(OnSelectUser onSelectUser) {
        this.onSelectUser = onSelectUser;
    }

    public interface OnSelectUser{
        void select(int position);
    }

    private static class ViewHolder {
        TextView all_user_adapter_tv;
        RelativeLayout user_rl;
        ImageView presence_online;
    }
}
