/*
 * Shows a progress dialog that closes itself about one second later. show() posts message 1 with a
 * 1000 ms delay to the handler, and the handler's callback dismisses the dialog when that message
 * arrives.
 */
package com.garratec.oxicare.pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.garratec.oxicare.R;

public class Loading {

    private Dialog dialog;

    public Loading(Context context) {
        dialog = new Dialog(context, R.style.progress_dialog);
    }

    public void show() {
        if (dialog != null) {
            dialog.setContentView(R.layout.progress_waitdialog);
            dialog.setCancelable(true);
            dialog.show();
        }
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Only message 1 is acted on. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    private Handler mHandler = new Handler(msg -> {
        switch (msg.what) {
            case 1:
                dismiss();
                break;
        }
        return false;
    });

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
