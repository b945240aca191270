/*
 * Shows a bottom-anchored popup listing BLE devices, and routes the list's connect, disconnect and
 * detail taps to BluetoothUtil and the fastble BleManager. showPop must run first: it stores the
 * BluetoothUtil and DeviceAdapter, builds the window and wires the buttons. Later work goes
 * through mHandler, whose message codes cover showing (1), hiding (2), rescaling (3), binding the
 * list (4) and a refresh pair that stops (5) and restarts (6) scanning. Showing dims the host
 * window, scales mainView and recolors the status bar and titleView, and dismissing reverses each
 * of these.
 */
package com.garratec.oxicare.pop;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garratec.oxicare.R;
import com.garratec.oxicare.adapter.DeviceAdapter;
import com.garratec.oxicare.ble.BluetoothUtil;
import com.garratec.oxicare.pop.bar.AppBarColor;
import com.garratec.oxicare.pop.bar.UIScale;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

public class MyPopDevice {
    private final Context context;
    /**
     * Replaced on each showPop call and null before the first one, which is why isShow, cancel and
     * setPopSize check it.
     */
    private PopupWindow popupWindow;
    private View contentView;
    private final View mainView;
    private final View titleView;
    private BluetoothUtil bluetoothUtil;//蓝牙
    private DeviceAdapter adapter;
    public MyPopDevice(Context mContext, View mView, View titleView) {
        context = mContext;
        mainView = mView;
        this.titleView = titleView;
    }
    public void showPop(float heightP, BluetoothUtil manager, DeviceAdapter deviceAdapter){
        bluetoothUtil = manager;
        adapter = deviceAdapter;
        // Width is 99% of the screen and height is the fraction heightP of it, so 0.6 on a
        // 2000-pixel-tall display gives 1200 pixels.
        popupWindow = new PopupWindow(dWidth(), dHeight(heightP));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ble, null);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        // Every way of closing, including the close button's cancel, ends here, so message 2 is
        // where the host styling is restored; the cancel call then finds the window no longer
        // showing and does nothing.
        popupWindow.setOnDismissListener(() -> {
            mHandler.sendEmptyMessage(2);
            cancel();
        });
        // Styling is queued for the handler instead of run inline, and only when showAtLocation
        // left the window showing.
        if (popupWindow != null && popupWindow.isShowing()) mHandler.sendEmptyMessage(1);
        listener(contentView);//监听按钮点击
    }
    //监听按钮点击
    private void listener(View view) {
        //关闭窗口
        view.findViewById(R.id.ble_device_close).setOnClickListener(v -> cancel());
        //显示设备列表
        mHandler.sendEmptyMessageDelayed(4, 100);
        //刷新设备列表
        view.findViewById(R.id.device_refresh).setOnClickListener(v -> mHandler.sendEmptyMessageDelayed(5,100));
        // One dialog is made per showPop and handed to every connect attempt started from this
        // list.
        ProgressDialog progressDialog = new ProgressDialog(context);
        //设备连接状态
        adapter.setOnDeviceClickListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice) {
                try {
                    // Only a device that is not yet connected triggers a connect, and scanning is
                    // stopped before conn is called.
                    if (!BleManager.getInstance().isConnected(bleDevice)){
                        BleManager.getInstance().cancelScan();
                        bluetoothUtil.conn(adapter,bleDevice, progressDialog);
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
            @Override
            public void onDisConnect(BleDevice bleDevice) {
                try {
                    // Disconnects through BluetoothUtil, then through BleManager if the device
                    // still reports connected, and finally drops every device BluetoothUtil holds.
                    bluetoothUtil.disconnect(bleDevice);
                    if (BleManager.getInstance().isConnected(bleDevice))
                        BleManager.getInstance().disconnect(bleDevice);
                    bluetoothUtil.disconnectAllDevice();
                }catch (Exception e) { e.printStackTrace(); }
            }
            @Override
            public void onDetail(BleDevice bleDevice) {
                try {
                    // Writes a fixed hex command, and only to a connected device; otherwise the
                    // tap is ignored.
                    if (BleManager.getInstance().isConnected(bleDevice))
                        bluetoothUtil.writeHex(bleDevice, "55AA050F1F00CC"); }
                catch (Exception e) { e.printStackTrace(); }
            }
        });
    }
    public boolean isShow(){ return popupWindow != null && popupWindow.isShowing();}
    //关闭窗口
    public void cancel(){ if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss(); }
    /**
     * Resizes only a showing popup: mainView's scaling is undone first, the window takes the new
     * size, and 10 ms later message 3 scales mainView again.
     */
    public void setPopSize(float heightP){
        try{
            if (popupWindow == null || !popupWindow.isShowing())return;
            UIScale.resetWindow(mainView);
            popupWindow.update(dWidth(), dHeight(heightP));
            mHandler.sendEmptyMessageDelayed(3, 10);
        }catch (Exception e){ e.printStackTrace(); }
    }
    /**
     * Casts context to Activity outside any catch, so a non-Activity context throws here; a
     * 1080-pixel-wide screen gives (int) 1069.2 = 1069.
     */
    private int dWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.widthPixels * 0.99f);
    }
    private int dHeight(float heightPercent) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.heightPixels * heightPercent);
    }
    private void setAlpha(float alpha){
        try{
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = alpha;
            window.setAttributes(layoutParams);
        }catch (Exception e){ e.printStackTrace();}
    }
    /**
     * Built with no Looper argument, so it uses the looper of the thread that constructs this
     * object. Returning false lets Handler's own handleMessage also see each message.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1://窗口显示
                    try {
                        setAlpha(0.9f);
                        UIScale.scaleWindow(mainView);
                        AppBarColor.setBarBlackColor((Activity) context);
                        titleView.setBackgroundResource(R.drawable.round_background_explain);
                    }catch (Exception e){e.printStackTrace();}
                    break;
                case 2://窗口隐藏
                    try {
                        setAlpha(1);
                        UIScale.resetWindow(mainView);
                        AppBarColor.setBarColor((Activity) context);
                        titleView.setBackgroundResource(R.color.colorAccent);
                    }catch (Exception e){e.printStackTrace();}
                    break;
                case 3:
                    UIScale.scaleWindow(mainView);
                    break;
                case 4:
                    try {
                        // Runs 100 ms after listener wires the buttons, binding the adapter to the
                        // list and asking it to redraw.
                        ListView listView = contentView.findViewById(R.id.ble_listView);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){ e.printStackTrace(); }
                    break;
                case 5:{
                    // bluetoothUtil stays null until showPop, so a refresh before that is skipped.
                    if (bluetoothUtil != null) bluetoothUtil.cancelScan();
                    // The 100 ms gap separates stopping the old scan from starting a new one in
                    // message 6.
                    mHandler.sendEmptyMessageDelayed(6,100);
                    break;
                }
                case 6:{
                    if (bluetoothUtil != null) bluetoothUtil.startScan();
                    break;
                }
                case 7: {
                    try {
                        adapter.getBleDeviceList();
                    }catch (Exception e){ e.printStackTrace(); }
                    break;
                }
            }
            return false;
        }
    });

}
