/*
 * Shows a cancelable popup with caller-supplied text and a confirm button that closes it. The
 * constructor builds the dialog once. Each show() sets the layout, fills in the text and wires the
 * button, displays the dialog, and then widens its window to 90% of the screen width.
 */
package com.garratec.oxicare.pop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garratec.oxicare.R;

public class LimitDialog {
    private Context context;

    private Dialog dialog;

    /**
     * The context must be an Activity, because width() casts it to one when the dialog is sized.
     */
    public LimitDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.progress_dialog);
    }

    public void show(String text) {
        if (dialog != null) {
            dialog.setContentView(R.layout.warning_limit_dailog);
            dialog.setCancelable(true);
            event(dialog, text);
            dialog.show();
            // The width is set after the dialog is displayed, and the height follows the content.
            size(dialog);
        }
    }

    private void event(Dialog dialog, final String text) {
        TextView content = dialog.findViewById(R.id.limit_content);
        TextView confirm = dialog.findViewById(R.id.limit_confirm);
        content.setText(text);
        // The button calls this object's dismiss(), so the same dialog instance can be shown again
        // later with new text.
        confirm.setOnClickListener(v -> dismiss());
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
        // For example, a 1080-pixel-wide display gives (int)(1080 * 0.9f) = 972 pixels; the cast
        // truncates any fraction.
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
