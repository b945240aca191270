/*
 * Keeps a list of scanned BLE devices, sorted by signal strength, and shows each as a row with
 * name, MAC address, RSSI and a connect or disconnect button. Each row's look and button label
 * come from asking BleManager whether that device is connected at bind time. A button tap is sent
 * to the OnDeviceClickListener: connect, then a detail callback three seconds later, or
 * disconnect, chosen by the label the button shows.
 */
package com.garratec.oxicare.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garratec.oxicare.R;
import com.garratec.oxicare.utils.tool.StringXML;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    private final List<BleDevice> bleDeviceList;
    private OnDeviceClickListener mListener;

    public DeviceAdapter(Context context) {
        this.context = context;
        this.bleDeviceList = new ArrayList<>();
    }

    /**
     * Null devices and devices with an empty or missing name are dropped; each accepted device is
     * appended and the whole list is sorted again.
     */
    public void addDevice(BleDevice bleDevice) {
        if (bleDevice != null) {
            if (!TextUtils.isEmpty(bleDevice.getName())) {
                bleDeviceList.add(bleDevice);
                // strongest signal first
                bleDeviceList.sort((l, r) -> r.getRssi() - l.getRssi());
            }
        }
    }

    /**
     * A position out of range makes remove throw; the exception is caught and logged, leaving the
     * list unchanged.
     */
    public void removeDevice(int position) {
        try {
            bleDeviceList.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            bleDeviceList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hold;
        if (convertView != null) {
            hold = (ViewHolder) convertView.getTag();
        } else {
            // The holder is attached before its views are filled in, which is fine because they
            // are set before any later getTag call reads them.
            convertView = View.inflate(context, R.layout.adapter_device, null);
            hold = new ViewHolder();
            convertView.setTag(hold);
            hold.ble_iv = convertView.findViewById(R.id.ble_iv);
            hold.ble_device_name = convertView.findViewById(R.id.ble_device_name);
            hold.ble_device_mac = convertView.findViewById(R.id.ble_device_mac);
            hold.ble_layout = convertView.findViewById(R.id.ble_layout);
            hold.ble_device_rssi = convertView.findViewById(R.id.ble_device_rssi);
            hold.ble_connect = convertView.findViewById(R.id.ble_connect);
        }

        BleDevice bleDevice = getItem(position);

        if (null != bleDevice) {
            // Connection state is read live from BleManager on each bind, so the row updates only
            // when the list is redrawn.
            boolean connected = BleManager.getInstance().isConnected(bleDevice);
            String name = bleDevice.getName();
            String mac = bleDevice.getMac();
            int rssi = bleDevice.getRssi();
            hold.ble_device_name.setText(name);
            hold.ble_device_mac.setText(mac);
            hold.ble_device_rssi.setText(String.valueOf(rssi));

            if (connected) {
                hold.ble_iv.setImageResource(R.mipmap.ic_ble_conn);
                hold.ble_device_name.setTextColor(ContextCompat.getColor(context, R.color.colorBle));
                hold.ble_device_mac.setTextColor(ContextCompat.getColor(context, R.color.colorBle));
                // The layout holding extra device detail is hidden for a connected device but
                // keeps its space.
                hold.ble_layout.setVisibility(View.INVISIBLE);
                hold.ble_connect.setText(StringXML.getString(R.string.ble_disconnect));
            } else {
                hold.ble_iv.setImageResource(R.mipmap.ic_ble);
                hold.ble_device_name.setTextColor(ContextCompat.getColor(context, R.color.colorFontText));
                hold.ble_device_mac.setTextColor(ContextCompat.getColor(context, R.color.colorFontText));
                hold.ble_layout.setVisibility(View.VISIBLE);
                hold.ble_connect.setText(StringXML.getString(R.string.ble_connect));
            }
        }

        hold.ble_connect.setOnClickListener(v -> {
            if (mListener != null) {
                String textCon = StringXML.getString(R.string.ble_connect);
                // The action follows the button's current label: the connect label means connect,
                // any other label means disconnect.
                if (hold.ble_connect.getText().toString().equals(textCon)) {
                    if (mListener != null) {
                        mListener.onConnect(bleDevice);
                    }
                    // The detail callback is scheduled after onConnect, whether or not the
                    // connection has finished.
                    post(bleDevice);
                } else {
                    if (mListener != null) {
                        mListener.onDisConnect(bleDevice);
                    }
                }
            }
        });

        return convertView;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        mListener = listener;
    }

    static class ViewHolder {
        ImageView ble_iv;
        TextView ble_device_name;
        TextView ble_device_mac;
        TextView ble_device_rssi;
        LinearLayout ble_layout;
        Button ble_connect;
    }

    /**
     * The Handler is tied to the calling thread's looper, the UI thread for a click, so onDetail
     * runs there 3000 ms later.
     */
    public void post(BleDevice bleDevice) {
        Handler handler = new Handler();
        Runnable runnable = () -> mListener.onDetail(bleDevice);
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Returns the adapter's own list, so changes made through it also change what the adapter
     * shows.
     */
    public List<BleDevice> getBleDeviceList() {
        return bleDeviceList;
    }

    public interface OnDeviceClickListener {
        void onConnect(BleDevice bleDevice);

        void onDisConnect(BleDevice bleDevice);

        void onDetail(BleDevice bleDevice);
    }
}
