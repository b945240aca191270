/*
 * Lists users by name in a RecyclerView so one can be picked or swiped away for deletion. A click
 * on a row passes that user's uuid and name to the listener set through setonPSelectUserListener.
 * removeItem and restoreItem change the held list in place and notify the view, so a swiped row
 * can be removed and later put back at the same index.
 */
package com.garratec.oxicare.delete_user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garratec.oxicare.R;
import com.garratec.oxicare.db.bean.UserInfo;

import java.util.List;

public class DeleteUserListAdapter extends RecyclerView.Adapter<DeleteUserListAdapter.MyViewHolder> {
    private final List<UserInfo> userList;
    /**
     * Null until setonPSelectUserListener is called; clicks are ignored while it is null.
     */
    private onPSelectUserListener onpSelectUserListener;

    /**
     * Keeps the caller's list reference, so removeItem and restoreItem change the caller's list as
     * well.
     */
    public DeleteUserListAdapter(Context mContext, List<UserInfo> userList) {
        this.userList = userList;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's foreground view; DeleteUserRecyclerItemTouchHelper moves only this view while
         * a row is swiped.
         */
        public RelativeLayout delete_user_layout;
        public TextView delete_user_name;

        public MyViewHolder(View view) {
            super(view);
            delete_user_layout = view.findViewById(R.id.delete_user_layout);
            delete_user_name = view.findViewById(R.id.delete_user_name);

        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.delete_user_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // With an empty list nothing is bound and no click listener is set.
        if (userList != null && userList.size() > 0) {
            String name = userList.get(position).get_UserName();
            holder.delete_user_name.setText(name);

            holder.delete_user_layout.setOnClickListener(v -> {
                try {
                    if (onpSelectUserListener != null) {
                        onpSelectUserListener.pSelectUser(userList.get(position).get_UserUuid(), userList.get(position).get_UserName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * The position must be in range; notifying after the removal lets RecyclerView animate the row
     * out to match the list.
     */
    public void removeItem(int position) {
        userList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
    }

    /**
     * The position may run from 0 to size; undoing a removal at index 2 puts the item back at
     * index 2.
     */
    public void restoreItem(UserInfo item, int position) {
        userList.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }


    public interface onPSelectUserListener {
        void pSelectUser(String uuid, String username);
    }

    public void setonPSelectUserListener(onPSelectUserListener onpSelectUserListener) {
        this.onpSelectUserListener = onpSelectUserListener;
    }
}
