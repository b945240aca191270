/*
 * Shows a bottom popup where the user types a name and, on save, stores a new user with a random
 * UUID through PublicDao. On success it notifies the instance listener and then the static
 * PublicListener._addUserListener, and closes. An empty name or a failed insert shows a toast and
 * keeps the popup open. mHandler dims and scales the host screen on open (message 1), restores it
 * on dismiss (2) and rescales after setPopSize (3).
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
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratec.oxicare.R;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicDao;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;
import com.garratec.oxicare.pop.listener.PublicListener;
import com.garratec.oxicare.utils.tool.ToastUtil;

import java.util.UUID;

/**
 * 底部弹窗 添加用户
 */
public class MyPopAddUser {

    private final View mainView;
    private PopupWindow popupWindow;
    private final Context context;
    private final View titleView;
    /**
     * Optional; when set, it receives the new user's UUID and name after the insert succeeds.
     */
    private onAddUserListener onAddUserListener;

    public MyPopAddUser(Context context, View view, View titleView) {
        this.context = context;
        this.mainView = view;
        this.titleView = titleView;
    }

    /**
     * Kept as a field because initData looks up the name field and the save button in it.
     */
    private View contentView;

    public void showPop(float fl) {
        // 屏幕宽高
        popupWindow = new PopupWindow(dWidth(), dHeight(fl));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置动画
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.user_add, null);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Every dismissal posts message 2 to restore the alpha, scale, bar color and title. The
        // cancel call is a no-op here, since the window is already hidden.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        // Posted only when the window actually showed; it is handled after showPop returns.
        if (null != popupWindow && popupWindow.isShowing()) {
            mHandler.sendEmptyMessage(1);
        }
        listener(contentView);
    }

    private void listener(View view) {
        view.findViewById(R.id.add_close).setOnClickListener(v -> cancel());
        // Wires the save button. It must follow the inflation in showPop because it reads
        // contentView.
        initData();
    }

    /**
     * 关闭弹窗
     */
    private void cancel() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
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
        try {
            if (null != popupWindow && popupWindow.isShowing()) {
                UIScale.resetWindow(mainView);
                popupWindow.update(dWidth(), dHeight(floats));
                // The main view is reset before the size update and scaled again 10 ms later
                // through message 3.
                mHandler.sendEmptyMessageDelayed(3, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the looper of the thread that builds this object, so messages run there after the
     * current call returns.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                /*取消全屏*/
                case 2:
                    // Each case catches its own failures, such as a context that is not an
                    // Activity, and prints them without rethrowing.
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
                    try {
                        setAlpha(0.9f);
                        UIScale.scaleWindow(mainView);
                        AppBarColor.setBarBlackColor((Activity) context);
                        titleView.setBackgroundResource(R.drawable.round_background_explain);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    UIScale.scaleWindow(mainView);
                    break;
            }
            return false;
        }
    });

    /**
     * 屏幕宽度（像素）
     */
    private int dWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay() .getMetrics(dm);
        return (int) (dm.widthPixels * 0.99f);
    }

    /**
     * 屏幕高度（像素）
     */
    private int dHeight(float fl) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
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
            lp.alpha = bgAlpha;
            // The alpha applies to the whole activity window behind the popup: 0.9 while open and
            // 1 after closing.
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        EditText name = contentView.findViewById(R.id.add_name);
        TextView add_save = contentView.findViewById(R.id.add_save);
        add_save.setOnClickListener(v -> {
            // Trimmed, so a name made only of spaces counts as empty and shows the enter_name
            // toast.
            String username = name.getText().toString().trim();
            if (!TextUtils.isEmpty(username)) {
                PublicDao publicDao = new PublicImpl(context);
                // Each save draws a fresh random UUID, so two users with the same name still get
                // distinct ids.
                String uuid = UUID.randomUUID().toString();
                UserInfo userInfo = new UserInfo();
                userInfo.set_UserName(username);
                userInfo.set_UserUuid(uuid);
                // The listeners run only when addUser returns true. On false, the popup stays open
                // and the add_failed toast appears.
                if (publicDao.addUser(userInfo)) {
                    // Exceptions from either listener are printed and do not stop the popup from
                    // closing.
                    try {
                        if (onAddUserListener != null) {
                            onAddUserListener.saveUserData(uuid, username);
                        }
                        if (PublicListener._addUserListener != null) {
                            PublicListener._addUserListener.isAdd(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Triggers the dismiss listener, which restores the host screen.
                    cancel();
                } else
                    ToastUtil.showToastShort(R.string.add_failed);
            } else
                ToastUtil.showToastShort(R.string.enter_name);
        });
    }

    public void setonAddUserListener(onAddUserListener listener) {
        onAddUserListener = listener;
    }

    public interface onAddUserListener {
        void saveUserData(String uuid, String username);
    }

}
