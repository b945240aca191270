/*
 * Shows a two-button warning dialog whose message depends on a type string. With "gps" it asks for
 * location services, and its confirm button opens the system location settings; any other type
 * shows the monitoring message. Confirm also disconnects all BLE devices before closing, while
 * cancel only closes. The window is sized after show(), to 90% of the screen width.
 */
package com.garratec.oxicare.pop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garratec.oxicare.R;
import com.garratec.oxicare.utils.tool.StringXML;
import com.clj.fastble.BleManager;

public class WDialog {
    private Context context;

    private Dialog dialog;

    /**
     * The context must be an Activity, since both width() and the location-settings launch cast it
     * to one.
     */
    public WDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.progress_dialog);
    }

    public void show(String type) {
        if (dialog != null) {
            dialog.setContentView(R.layout.warning_dailog);
            dialog.setCancelable(true);
            event(dialog, type);
            dialog.show();
            size(dialog);
        }
    }

    /**
     * The type must be non-null, because it is compared with equals both when choosing the message
     * and when confirm is clicked.
     */
    private void event(Dialog dialog, final String type) {
        TextView content = dialog.findViewById(R.id.warning_content);
        TextView cancel = dialog.findViewById(R.id.warning_cancel);
        TextView confirm = dialog.findViewById(R.id.warning_confirm);
        if (type.equals("gps")) {
            content.setText(StringXML.getString(R.string.scan_gps));
        } else {
            content.setText(StringXML.getString(R.string.monitoring));
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            if (type.equals("gps")) {
                // The result comes back to the Activity's onActivityResult with request code 1.
                Intent locationEvent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) context).startActivityForResult(locationEvent, 1);
            }
            // This runs for every type, so confirming the monitoring message also drops all BLE
            // connections.
            BleManager.getInstance().disconnectAllDevice();
            dialog.dismiss();
        });
    }

    private void size(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private int width() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // This is 90% of the display width, truncated; for example, 720 px gives 648.
        int width = (int) (outMetrics.widthPixels * 0.9f);
        return width;
    }

    private int height() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int height = (int) (outMetrics.heightPixels * 0.8f);
        return height;
    }
}
