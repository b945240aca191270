/*
 * Shows a bottom popup of help shortcuts that open system settings screens or request permissions
 * through XXPermissions, sized from the display metrics of the hosting activity. showPop creates a
 * new PopupWindow on every call, and isShow, setPopSize and cancel act on the latest one. The
 * context must be an Activity, because both size helpers cast it to one.
 */
package com.garratec.oxicare.pop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.garratec.oxicare.R;
import com.garratec.oxicare.utils.tool.StringXML;
import com.garratec.oxicare.utils.tool.ToastUtil;
import com.hjq.permissions.XXPermissions;

public class MyHelpPop {

    private final Context context;
    private final View mainView;
    /**
     * Replaced on every showPop and null until the first call.
     */
    private PopupWindow popupWindow;

    public MyHelpPop(Context context, View view) {
        this.context = context;
        this.mainView = view;
    }

    public void showPop(float scaling) {
        // Width is 99% of the screen width and height is scaling times the screen height. For
        // example, 1080x2340 at 0.94 gives 1069x2199 after truncation.
        popupWindow = new PopupWindow(dWidth(), dHeight(scaling));
        popupWindow.setFocusable(true);//Get the focus
        popupWindow.setBackgroundDrawable(new ColorDrawable());//set the pop background
        popupWindow.setAnimationStyle(R.style.pop_anim_style);//animation

        View view = LayoutInflater.from(context).inflate(R.layout.layout_help, null);
        popupWindow.setContentView(view);
        // The layout was inflated with a null parent, so its root layout parameters are ignored
        // and the size comes only from the constructor.
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);

        // When the window is dismissed, cancel finds it no longer showing and does nothing.
        popupWindow.setOnDismissListener(this::cancel);

        listener(view);
    }

    private void listener(View view) {
        //cancel
        view.findViewById(R.id.help_back).setOnClickListener(view1 -> cancel());

        //Application Settings
        view.findViewById(R.id.app_location).setOnClickListener(v -> {
            try {
                XXPermissions.startPermissionActivity(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //GPS
        view.findViewById(R.id.gps_location).setOnClickListener(v -> {
            try {
                // A device with no activity for this action throws ActivityNotFoundException,
                // which is caught and logged.
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //Storage
        view.findViewById(R.id.storage).setOnClickListener(v -> XXPermissions.startPermissionActivity(context));

        //Notification
        view.findViewById(R.id.notification).setOnClickListener(v -> {
            try {
                granted("android.permission.NOTIFICATION_SERVICE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //Install APK
        view.findViewById(R.id.install_apk).setOnClickListener(v -> {
            try {
                granted(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void cancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Recomputes both dimensions from the current display metrics, so after a rotation the width
     * also follows the new screen. Does nothing while hidden.
     */
    public void setPopSize(float scaling) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.update(dWidth(), dHeight(scaling));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void granted(String permission) {
        try {
            // The toast appears only when every requested permission is granted. A denial shows
            // nothing.
            XXPermissions.with(context).permission(permission).request((permissions, allGranted) -> {
                if (allGranted) {
                    ToastUtil.showToastShort(StringXML.getString(R.string.granted));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //popup width: 99% of the screen width
    private int dWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The cast to int truncates: a 1080-pixel width gives 1069, not 1069.2.
        return (int) (outMetrics.widthPixels * 0.99f);
    }

    //popup height: screen height times the given scaling
    private int dHeight(float scaling) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return (int) (outMetrics.heightPixels * scaling);
    }
}
