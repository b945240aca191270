/*
 * Wraps the shared FastBle BleManager for one screen: the constructor configures it, scanRule sets
 * the filter that startScan then uses while it fills the DeviceAdapter, and conn connects to a
 * chosen device. On a successful connect, notifications on the data service's receive
 * characteristic are switched on, and every incoming packet is handed to the ParseRunnable.
 * Connection outcomes go to the bleConnected listener set through setBleConnected. All instances
 * share one BleManager state.
 */
package com.garratec.oxicare.ble;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.garratec.oxicare.R;
import com.garratec.oxicare.adapter.DeviceAdapter;
import com.garratec.oxicare.utils.chart.realtime.ParseRunnable;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.tool.StringXML;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;

import java.util.List;

public class BluetoothUtil {

    private final Activity activity;
    private final DeviceAdapter adapter;
    /**
     * Receives every notification payload; when null, packets are dropped.
     */
    private final ParseRunnable mParseRunnable;
    /**
     * Read when each connection callback fires, not when conn is called, so a listener set after
     * conn still receives callbacks that fire later; null means no one is told.
     */
    private bleConnected mBleConnected;

    public BluetoothUtil(Activity activity, DeviceAdapter adapter, ParseRunnable parseRunnable) {
        this.activity = activity;
        this.adapter = adapter;
        this.mParseRunnable = parseRunnable;
        BleManager.getInstance().init(activity.getApplication());
        // Times are in milliseconds: one reconnect retry 5 s apart, 20 s before a connection
        // attempt gives up, and 5 s per GATT operation.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
    }

    private boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    public boolean isBlueEnable() {
        return BleManager.getInstance().isBlueEnable();
    }

    public void enableBluetooth() {
        BleManager.getInstance().enableBluetooth();
    }

    public void disableBluetooth() {
        BleManager.getInstance().disableBluetooth();
    }

    /**
     * Only affects scans started afterwards through startScan. The true flag turns on fuzzy name
     * matching, and each scan ends itself after 10 s, which fires onScanFinished.
     */
    public void scanRule(String deviceMac, boolean isAutoConnect, String... deviceName) {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(null)      // 只扫描指定的服务的设备，可选
                .setDeviceName(true, deviceName)   // 只扫描指定广播名的设备，可选
                .setDeviceMac(deviceMac)        // 只扫描指定mac的设备，可选
                .setAutoConnect(isAutoConnect)      // 连接时的autoConnect参数，可选
                .setScanTimeOut(10000)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Bluetooth off: asks for it to be enabled. Already on: disconnects every device BleManager
     * holds. No BLE support: does nothing.
     */
    public void open() {
        try {
            if (isSupportBle()) {
                if (!isBlueEnable()) {
                    enableBluetooth();
                } else {
                    disconnectAllDevice();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback through the platform default adapter, used when the BleManager calls above
            // throw.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                enableBluetooth();
            }
        }
    }

    /**
     * Any exception is printed and swallowed, never passed to the caller.
     */
    public void cancelScan() {
        try {
            BleManager.getInstance().cancelScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the adapter through a scan: it is cleared when the scan starts, gets one row appended
     * per device reported, and is refreshed once more at the end. No duplicate check is made here,
     * and a null adapter leaves the UI untouched.
     */
    public void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            // Only defers to the base class; devices reach the list through onScanning instead.
            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                if (adapter != null && bleDevice != null) {
                    adapter.addDevice(bleDevice);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * The adapter parameter shadows the field of the same name, so the callbacks refresh the
     * adapter passed here, which may differ from the one used for scanning.
     */
    public void conn(final DeviceAdapter adapter, final BleDevice bleDevice, final ProgressDialog progressDialog) {

        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                try {
                    // Dialog changes are posted to the UI thread here; the dismiss calls in the
                    // other callbacks are not posted this way.
                    activity.runOnUiThread(() -> {
                        if (progressDialog != null) {
                            progressDialog.setMessage(StringXML.getString(R.string.p_conn));
                            progressDialog.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (mBleConnected != null) {
                    mBleConnected.isConnected(false);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Notifications are requested before the listener hears true, so the subscription
                // is already under way when the caller reacts to the connection.
                startNotify(bleDevice, ConstUtil.UUID_SERVICE_DATA.toString(), ConstUtil.UUID_CHARACTER_RECEIVE.toString());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (mBleConnected != null) {
                    mBleConnected.isConnected(true);
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (mBleConnected != null) {
                    mBleConnected.isConnected(false);
                }
            }
        });
    }

    /**
     * Each changed-characteristic payload is passed to mParseRunnable.add as received, with no
     * copying or splitting here; this is the only route from the device to the parser.
     */
    private void startNotify(BleDevice bleDevice, String data_uuid, String character) {
        BleManager.getInstance().notify(
                bleDevice,
                data_uuid,
                character,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {

                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        if (mParseRunnable != null) {
                            mParseRunnable.add(data);
                        }
                    }
                });
    }

    public void stopNotify(BleDevice bleDevice, String data_uuid, String character) {
        BleManager.getInstance().stopNotify(bleDevice, data_uuid, character);
    }

    /**
     * Indications differ from notifications in that the device waits for an acknowledgement of
     * each packet.
     */
    public void startIndicate(BleDevice bleDevice, String data_uuid, String character) {
        BleManager.getInstance().indicate(
                bleDevice,
                data_uuid,
                character,
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {

                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                    }
                });
    }

    public void stopIndicate(BleDevice bleDevice, String data_uuid, String character) {
        BleManager.getInstance().stopIndicate(bleDevice, data_uuid, character);
    }

    /**
     * Requests a single read of the given characteristic on the connected device.
     */
    public void read(BleDevice bleDevice, String data_uuid, String character) {
        BleManager.getInstance().read(
                bleDevice,
                data_uuid,
                character,
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(byte[] data) {

                    }

                    @Override
                    public void onReadFailure(BleException exception) {

                    }
                });
    }

    /**
     * payload is hex text turned into bytes by HexUtil, e.g. "0A1B" becomes the two bytes 0x0A
     * 0x1B. The bytes always go to the UUID_MODIFY_BT_NAME characteristic of the data service,
     * whatever they contain, and the result is only logged.
     */
    public void writeHex(BleDevice bleDevice, String payload) {

        BleManager.getInstance().write(
                bleDevice,
                ConstUtil.UUID_SERVICE_DATA.toString(),
                ConstUtil.UUID_MODIFY_BT_NAME.toString(),
                HexUtil.hexStringToBytes(payload),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                        Log.i("", "success");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.i("", "fail");

                    }
                });
    }

    /**
     * Requests an MTU for this link; the peer may grant a different value, and the granted one is
     * what BLE reports back.
     */
    public void setMtu(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {

            }

            @Override
            public void onMtuChanged(int mtu) {

            }
        });
    }

    /**
     * Reads the received signal strength of the connected device, which BLE reports in dBm.
     */
    public void readRssi(BleDevice bleDevice) {
        BleManager.getInstance().readRssi(bleDevice, new BleRssiCallback() {
            @Override
            public void onRssiFailure(BleException exception) {
            }

            @Override
            public void onRssiSuccess(int rssi) {

            }
        });
    }

    public void disconnect(BleDevice bleDevice) {
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * Also used by open when Bluetooth is already on.
     */
    public void disconnectAllDevice() {
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * Acts on the shared BleManager, so it ends BLE work for every BluetoothUtil, not just this
     * one.
     */
    public void destroy() {
        BleManager.getInstance().destroy();
    }

    public void setBleConnected(bleConnected mBleConnected) {
        this.mBleConnected = mBleConnected;
    }

    /**
     * Gets true after a successful connect, and false after a failed connect or any disconnect.
     */
    public interface bleConnected {
        void isConnected(boolean isConnected);
    }
}
