/*
 * Stand-in for FastBle's BleManager (com.clj.fastble), which no reachable registry serves:
 * scan, connect, notify/indicate, write, read, RSSI and MTU on Android's own Bluetooth LE API.
 * Every callback reaches the app on the main thread, wherever the platform called back.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    // the running scan, if any
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = this::cancelScan;

    // connecting and connected devices by MAC
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** A different Application (a new process or test) drops what the previous one left. */
    public void init(Application app) {
        if (context == app) {
            return;
        }
        if (context != null) {
            destroy();
        }
        context = app;
        BluetoothManager manager = app.getSystemService(BluetoothManager.class);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** After a failed connect, try count more times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        connectOverTime = millis;
        return this;
    }

    /** Time allowed for notify, indicate, write, read, RSSI and MTU to answer. */
    public BleManager setOperateTimeout(int millis) {
        operateTimeout = millis;
        return this;
    }

    public boolean isSupportBle() {
        return bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    public void disableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    // ---- scan ----

    /** Scans without platform filters and applies the scan rule to each result. */
    public void scan(BleScanCallback callback) {
        if (!isBlueEnable() || scanCallback != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        bleScanCallback = callback;
        scanResults = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                post(() -> onScanResultMain(this, result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                post(() -> {
                    if (scanCallback == this) {
                        cancelScan();
                    }
                });
            }
        };
        // posted before startScan, which may report results at once
        post(() -> callback.onScanStarted(true));
        log("scan started");
        scanner.startScan(null, new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
    }

    /** Stops a running scan; onScanFinished then gets the devices found. */
    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        if (isBlueEnable()) {
            scanner.stopScan(scanCallback);
        }
        BleScanCallback callback = bleScanCallback;
        List<BleDevice> found = scanResults;
        scanCallback = null;
        bleScanCallback = null;
        scanResults = null;
        log("scan finished, " + found.size() + " device(s)");
        post(() -> callback.onScanFinished(found));
    }

    private void onScanResultMain(ScanCallback from, ScanResult result) {
        if (from != scanCallback) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        String name = record == null ? null : record.getDeviceName();
        if (name == null) {
            name = device.getName();
        }
        if (!matchesRule(device.getAddress(), name, record)) {
            return;
        }
        BleDevice bleDevice = new BleDevice(device, name, result.getRssi());
        bleScanCallback.onLeScan(bleDevice);
        for (BleDevice seen : scanResults) {
            if (seen.getMac().equals(bleDevice.getMac())) {
                return;
            }
        }
        scanResults.add(bleDevice);
        bleScanCallback.onScanning(bleDevice);
    }

    private boolean matchesRule(String mac, String name, ScanRecord record) {
        String ruleMac = scanRule.getDeviceMac();
        if (ruleMac != null && !ruleMac.isEmpty() && !ruleMac.equalsIgnoreCase(mac)) {
            return false;
        }
        String[] names = scanRule.getDeviceNames();
        if (names != null && names.length > 0) {
            boolean found = false;
            for (String n : names) {
                if (name != null && n != null && (scanRule.isFuzzy() ? name.contains(n) : name.equals(n))) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        UUID[] uuids = scanRule.getServiceUuids();
        if (uuids != null && uuids.length > 0) {
            List<ParcelUuid> advertised = record == null ? null : record.getServiceUuids();
            boolean found = false;
            for (UUID uuid : uuids) {
                if (advertised != null && advertised.contains(new ParcelUuid(uuid))) {
                    found = true;
                }
            }
            return found;
        }
        return true;
    }

    // ---- connection ----

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection connection = new Connection(bleDevice, callback);
        Connection old = connections.put(bleDevice.getMac(), connection);
        if (old != null && old.gatt != null) {
            old.gatt.close();
        }
        post(callback::onStartConnect);
        if (!isBlueEnable()) {
            connections.remove(bleDevice.getMac());
            post(() -> callback.onConnectFail(bleDevice,
                    new BleException(BleException.CODE_OTHER, "Bluetooth is off")));
            return null;
        }
        attempt(connection);
        return connection.gatt;
    }

    private void attempt(Connection c) {
        if (connections.get(c.device.getMac()) != c) {
            return;
        }
        log("connect " + c.device.getMac() + ", retry " + c.retries);
        BluetoothGatt gatt = c.device.getDevice().connectGatt(
                context, scanRule.isAutoConnect(), c, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            failAttempt(c, new BleException(BleException.CODE_OTHER, "connectGatt gave no gatt"));
            return;
        }
        c.gatt = gatt;
        handler.postDelayed(c.connectTimeout, connectOverTime);
    }

    /** Closes this attempt's gatt, then retries or reports the failure. */
    private void failAttempt(Connection c, BleException e) {
        handler.removeCallbacks(c.connectTimeout);
        if (c.gatt != null) {
            c.gatt.close();
            c.gatt = null;
        }
        if (c.retries < reConnectCount) {
            c.retries++;
            handler.postDelayed(() -> attempt(c), reConnectInterval);
        } else {
            connections.remove(c.device.getMac());
            log("connect failed: " + e);
            post(() -> c.callback.onConnectFail(c.device, e));
        }
    }

    private void onConnectionStateMain(Connection c, BluetoothGatt gatt, int status, int newState) {
        if (gatt != c.gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!c.connected && !gatt.discoverServices()) {
                failAttempt(c, new BleException(BleException.CODE_GATT, "discoverServices not started"));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            if (c.connected) {
                drop(c, false, status);
            } else {
                failAttempt(c, new BleException(BleException.CODE_GATT, "connection lost, status " + status));
            }
        }
    }

    private void onServicesDiscoveredMain(Connection c, BluetoothGatt gatt, int status) {
        if (gatt != c.gatt || c.connected) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failAttempt(c, new BleException(BleException.CODE_GATT, "service discovery, status " + status));
            return;
        }
        handler.removeCallbacks(c.connectTimeout);
        c.connected = true;
        log("connected " + c.device.getMac());
        c.callback.onConnectSuccess(c.device, gatt, status);
    }

    /** Ends a connection: disconnect (when active), close, forget, report. */
    private void drop(Connection c, boolean active, int status) {
        connections.remove(c.device.getMac());
        BluetoothGatt gatt = c.gatt;
        c.gatt = null;
        c.connected = false;
        if (active) {
            gatt.disconnect();
        }
        gatt.close();
        log("disconnected " + c.device.getMac() + (active ? " (active)" : ""));
        post(() -> c.callback.onDisConnected(active, c.device, gatt, status));
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return c != null && c.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections.values()) {
            if (c.connected) {
                list.add(c.device);
            }
        }
        return list;
    }

    public void disconnect(BleDevice bleDevice) {
        if (isConnected(bleDevice)) {
            drop(connections.get(bleDevice.getMac()), true, BluetoothGatt.GATT_SUCCESS);
        }
    }

    public void disconnectAllDevice() {
        for (BleDevice device : getAllConnectedDevice()) {
            disconnect(device);
        }
    }

    /** Ends scan and connections without reporting them; init() may run again afterwards. */
    public void destroy() {
        if (handler == null) {
            return;
        }
        if (scanCallback != null && isBlueEnable()) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        for (Connection c : connections.values()) {
            if (c.gatt != null) {
                c.gatt.disconnect();
                c.gatt.close();
                c.gatt = null;
            }
        }
        connections.clear();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        context = null;
        bluetoothAdapter = null;
    }

    // ---- operations on a connected device ----

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
                       BleNotifyCallback callback) {
        subscribe(bleDevice, serviceUuid, characteristicUuid, callback,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void indicate(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
                         BleIndicateCallback callback) {
        subscribe(bleDevice, serviceUuid, characteristicUuid, callback,
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    public void stopNotify(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        unsubscribe(bleDevice, serviceUuid, characteristicUuid);
    }

    public void stopIndicate(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        unsubscribe(bleDevice, serviceUuid, characteristicUuid);
    }

    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data,
                      BleWriteCallback callback) {
        Connection c = connected(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, characteristicUuid);
        if (ch == null || data == null) {
            post(() -> deliver(callback, noCharacteristic(), null, 0));
            return;
        }
        String key = "write " + ch.getUuid();
        startOperation(c, key, callback, data);
        ch.setValue(data);
        if (!c.gatt.writeCharacteristic(ch)) {
            endOperation(c, key, notStarted(), null, 0);
        }
    }

    public void read(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
                     BleReadCallback callback) {
        Connection c = connected(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, characteristicUuid);
        if (ch == null) {
            post(() -> deliver(callback, noCharacteristic(), null, 0));
            return;
        }
        String key = "read " + ch.getUuid();
        startOperation(c, key, callback, null);
        if (!c.gatt.readCharacteristic(ch)) {
            endOperation(c, key, notStarted(), null, 0);
        }
    }

    public void readRssi(BleDevice bleDevice, BleRssiCallback callback) {
        Connection c = connected(bleDevice);
        if (c == null) {
            post(() -> callback.onRssiFailure(notConnected()));
            return;
        }
        startOperation(c, "rssi", callback, null);
        if (!c.gatt.readRemoteRssi()) {
            endOperation(c, "rssi", notStarted(), null, 0);
        }
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        Connection c = connected(bleDevice);
        if (c == null) {
            post(() -> callback.onSetMTUFailure(notConnected()));
            return;
        }
        startOperation(c, "mtu", callback, null);
        if (!c.gatt.requestMtu(mtu)) {
            endOperation(c, "mtu", notStarted(), null, 0);
        }
    }

    /** setCharacteristicNotification, then the client configuration descriptor write. */
    private void subscribe(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
                           Object callback, byte[] configValue) {
        Connection c = connected(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, characteristicUuid);
        BluetoothGattDescriptor config = ch == null ? null : ch.getDescriptor(CLIENT_CONFIG);
        if (config == null || !c.gatt.setCharacteristicNotification(ch, true)) {
            post(() -> deliver(callback, noCharacteristic(), null, 0));
            return;
        }
        c.listeners.put(ch.getUuid().toString(), callback);
        String key = "descriptor " + ch.getUuid();
        startOperation(c, key, callback, null);
        config.setValue(configValue);
        if (!c.gatt.writeDescriptor(config)) {
            endOperation(c, key, notStarted(), null, 0);
        }
    }

    private void unsubscribe(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        Connection c = connected(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, characteristicUuid);
        if (ch == null) {
            return;
        }
        c.listeners.remove(ch.getUuid().toString());
        c.gatt.setCharacteristicNotification(ch, false);
        BluetoothGattDescriptor config = ch.getDescriptor(CLIENT_CONFIG);
        if (config != null) {
            config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            c.gatt.writeDescriptor(config);
        }
    }

    private Connection connected(BleDevice bleDevice) {
        return isConnected(bleDevice) ? connections.get(bleDevice.getMac()) : null;
    }

    private static BluetoothGattCharacteristic characteristic(Connection c, String serviceUuid,
                                                              String characteristicUuid) {
        BluetoothGattService service = c == null ? null : c.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** One pending operation per key; it fails with a timeout unless answered in time. */
    private void startOperation(Connection c, String key, Object callback, byte[] data) {
        Operation op = new Operation(callback, data);
        op.timeout = () -> {
            if (c.operations.get(key) == op) {
                endOperation(c, key, new BleException(BleException.CODE_TIMEOUT, key + " timed out"), null, 0);
            }
        };
        c.operations.put(key, op);
        handler.postDelayed(op.timeout, operateTimeout);
    }

    private void endOperation(Connection c, String key, BleException e, byte[] value, int number) {
        Operation op = c.operations.remove(key);
        if (op == null) {
            return;
        }
        handler.removeCallbacks(op.timeout);
        byte[] data = value != null ? value : op.data;
        post(() -> deliver(op.callback, e, data, number));
    }

    /** Success when e is null; data and number carry what the operation gave back. */
    private static void deliver(Object callback, BleException e, byte[] data, int number) {
        if (callback instanceof BleNotifyCallback) {
            BleNotifyCallback cb = (BleNotifyCallback) callback;
            if (e == null) cb.onNotifySuccess(); else cb.onNotifyFailure(e);
        } else if (callback instanceof BleIndicateCallback) {
            BleIndicateCallback cb = (BleIndicateCallback) callback;
            if (e == null) cb.onIndicateSuccess(); else cb.onIndicateFailure(e);
        } else if (callback instanceof BleWriteCallback) {
            BleWriteCallback cb = (BleWriteCallback) callback;
            // Always reports packet 1 of 1 with the whole array, because write sends data in a
            // single writeCharacteristic call. FastBle's write by default splits data longer than
            // 20 bytes into packets and calls onWriteSuccess once per packet with its index and
            // count.
            if (e == null) cb.onWriteSuccess(1, 1, data); else cb.onWriteFailure(e);
        } else if (callback instanceof BleReadCallback) {
            BleReadCallback cb = (BleReadCallback) callback;
            if (e == null) cb.onReadSuccess(data); else cb.onReadFailure(e);
        } else if (callback instanceof BleRssiCallback) {
            BleRssiCallback cb = (BleRssiCallback) callback;
            if (e == null) cb.onRssiSuccess(number); else cb.onRssiFailure(e);
        } else if (callback instanceof BleMtuChangedCallback) {
            BleMtuChangedCallback cb = (BleMtuChangedCallback) callback;
            if (e == null) cb.onMtuChanged(number); else cb.onSetMTUFailure(e);
        }
    }

    private void onCharacteristicChangedMain(Connection c, BluetoothGatt gatt,
                                             BluetoothGattCharacteristic ch, byte[] value) {
        if (gatt != c.gatt) {
            return;
        }
        Object listener = c.listeners.get(ch.getUuid().toString());
        if (listener instanceof BleNotifyCallback) {
            ((BleNotifyCallback) listener).onCharacteristicChanged(value);
        } else if (listener instanceof BleIndicateCallback) {
            ((BleIndicateCallback) listener).onCharacteristicChanged(value);
        }
    }

    private static BleException gattStatus(int status) {
        return status == BluetoothGatt.GATT_SUCCESS ? null
                : new BleException(BleException.CODE_GATT, "gatt status " + status);
    }

    private static BleException notConnected() {
        return new BleException(BleException.CODE_OTHER, "device not connected");
    }

    private static BleException noCharacteristic() {
        return new BleException(BleException.CODE_OTHER, "characteristic not found or not usable");
    }

    private static BleException notStarted() {
        return new BleException(BleException.CODE_GATT, "gatt operation not started");
    }

    private void post(Runnable r) {
        Handler h = handler;
        if (h != null) {
            h.post(r);
        }
    }

    private void log(String message) {
        if (log) {
            Log.i(TAG, message);
        }
    }

    private static final class Operation {
        final Object callback;
        final byte[] data;
        Runnable timeout;

        Operation(Object callback, byte[] data) {
            this.callback = callback;
            this.data = data;
        }
    }

    /**
     * One device's connection; as the gatt callback it hands every event to the main thread,
     * where events of a closed gatt are ignored.
     */
    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<String, Operation> operations = new HashMap<>();
        final Map<String, Object> listeners = new HashMap<>();
        final Runnable connectTimeout = () -> failAttempt(this,
                new BleException(BleException.CODE_TIMEOUT, "connect timed out"));
        BluetoothGatt gatt;
        boolean connected;
        int retries;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> onConnectionStateMain(this, g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> onServicesDiscoveredMain(this, g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            String key = "descriptor " + d.getCharacteristic().getUuid();
            post(() -> {
                if (g == gatt) endOperation(this, key, gattStatus(status), null, 0);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            post(() -> {
                if (g == gatt) endOperation(this, "write " + ch.getUuid(), gattStatus(status), null, 0);
            });
        }

        // Android 13+ calls the four-argument form, older versions the three-argument one.
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value,
                                         int status) {
            byte[] copy = value == null ? null : value.clone();
            post(() -> {
                if (g == gatt) endOperation(this, "read " + ch.getUuid(), gattStatus(status), copy, 0);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue(), status);
        }

        // Likewise: the three-argument form on Android 13+, the two-argument one before.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            byte[] copy = value.clone();
            post(() -> onCharacteristicChangedMain(this, g, ch, copy));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            post(() -> {
                if (g == gatt) endOperation(this, "rssi", gattStatus(status), null, rssi);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            post(() -> {
                if (g == gatt) endOperation(this, "mtu", gattStatus(status), null, mtu);
            });
        }
    }
}
