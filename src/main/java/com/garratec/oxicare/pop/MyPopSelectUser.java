/*
 * Shows a bottom popup listing stored users in a RecyclerView, where tapping a row selects a user
 * and swiping left deletes one. showPop sizes and shows the popup and posts the dimming message,
 * then listener wires the back button and initData loads users and attaches the swipe helper. The
 * class is its own swipe and row-select listener. It forwards each outcome to its
 * onSelectUserListener and to the static PublicListener._selectUserListener. users is the list
 * given to the adapter, and swipe positions are read against it.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garratec.oxicare.R;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.delete_user.DeleteUserListAdapter;
import com.garratec.oxicare.delete_user.DeleteUserRecyclerItemTouchHelper;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;
import com.garratec.oxicare.pop.listener.PublicListener;
import com.garratec.oxicare.utils.tool.ToastUtil;

import java.util.List;

public class MyPopSelectUser implements DeleteUserRecyclerItemTouchHelper.RecyclerItemTouchHelperListener, DeleteUserListAdapter.onPSelectUserListener {

    private final Context context;
    private final View mainView, titleView;
    private PopupWindow popupWindow;
    private DeleteUserListAdapter mAdapter;
    private List<UserInfo> users;
    private View contentView;
    /**
     * Message 1 dims the window and darkens the bars and title, 2 restores them, and 3 only
     * rescales mainView after setPopSize; errors in 1 and 2 are printed.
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
     * Receives the uuid and name of a selection, or the uuid of a deletion; while null, only
     * PublicListener hears of them.
     */
    private onSelectUserListener onSelectUserListener;

    public MyPopSelectUser(Context context, View mainView, View titleView) {
        this.context = context;
        this.mainView = mainView;
        this.titleView = titleView;
    }

    /**
     * _h is the height fraction of the screen; width is 99% of screen width.
     */
    public void showPop(float _h) {
        popupWindow = new PopupWindow(dWidth(), dHeight(_h));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        // Kept in a field because initData looks the RecyclerView up from it afterwards.
        contentView = LayoutInflater.from(context).inflate(R.layout.user_list, null);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Every dismissal path posts message 2, so the dimmed state never outlives the popup.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        if (popupWindow != null && popupWindow.isShowing()) {
            mHandler.sendEmptyMessage(1);
        }
        listener(contentView);
    }

    /**
     * The back icon closes the popup, which triggers the same restore as any other dismissal.
     */
    private void listener(View v) {
        View back = v.findViewById(R.id.select_user_back_iv);
        back.setOnClickListener(v1 -> cancel());
        initData();
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Private; it is reached only from the back icon, a selection and the dismiss listener, and
     * does nothing when already hidden.
     */
    private void cancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Resets scaling, resizes, then rescales 10 ms later through message 3; ignored while hidden.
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
     * 1080 pixels wide gives 1069, the truncated 1069.2.
     */
    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels * 0.99f);
    }

    /**
     * 0.5 on a 1920-pixel display gives 960; context must be an Activity or the cast throws.
     */
    private int dHeight(float _h) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.heightPixels * _h);
    }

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

    /**
     * With no users no adapter or swipe helper is set up; mAdapter is not cleared here, so an
     * adapter from an earlier showPop can still pass the check below.
     */
    private void initData() {
        RecyclerView mList = contentView.findViewById(R.id.select_user_listView);
        users = new PublicImpl(context).findAllUsers();
        if (users != null && users.size() > 0) {
            mAdapter = new DeleteUserListAdapter(context, users);
            mList.setLayoutManager(new LinearLayoutManager(context));
            mList.setItemAnimator(new DefaultItemAnimator());
            mList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            mList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // Drag directions 0 and swipe direction LEFT, so rows can only be swiped left.
            ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new DeleteUserRecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mList);
        }
        if (mAdapter != null) {
            mAdapter.setonPSelectUserListener(this);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof DeleteUserListAdapter.MyViewHolder) {
            if (users != null && users.size() > 0) {
                // The row index is read from getBindingAdapterPosition before anything is removed.
                String uuid = users.get(viewHolder.getBindingAdapterPosition()).get_UserUuid();
                // This one fixed uuid is refused with a toast; the notifyDataSetChanged below
                // rebinds all rows, which brings a refused swipe's row back.
                if (uuid.equals("SHANG-HAI-BERRY-MED")) {
                    ToastUtil.showToastShort(R.string.not_delete_current_user);
                } else {
                    // The row leaves the adapter first, then the database, and then both listeners
                    // hear of the deletion.
                    int index = viewHolder.getBindingAdapterPosition();
                    mAdapter.removeItem(index);
                    new PublicImpl(context).deleteUserByUuid(uuid);
                    if (onSelectUserListener != null) {
                        onSelectUserListener.deleteUser(uuid);
                    }
                    if (PublicListener._selectUserListener != null)
                        PublicListener._selectUserListener.isDelete(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ignored unless both values are non-null. Listener errors are printed, and the popup closes
     * either way.
     */
    @Override
    public void pSelectUser(String _uuid, String _name) {
        if (_uuid != null && _name != null) {
            try {
                if (onSelectUserListener != null) {
                    onSelectUserListener.selectUser(_uuid, _name);
                }
                if (PublicListener._selectUserListener != null)
                    PublicListener._selectUserListener.isSelect(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancel();
        }

    }

    public void setonSelectUserListener(MyPopSelectUser.onSelectUserListener onSelectUserListener) {
        this.onSelectUserListener = onSelectUserListener;
    }

    /**
     * selectUser runs on a row tap and deleteUser on a successful swipe.
     */
    public interface onSelectUserListener {
        void selectUser(String uuid, String name);

        void deleteUser(String uuid);
    }

}
