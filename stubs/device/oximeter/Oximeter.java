/*
 * Stands in for the pulse oximeter (a device, not rebuilt) under Robolectric: it advertises
 * through Robolectric's scanner shadow, accepts the app's GATT connection with the oximeter's
 * service, notifies 7-byte measurement frames once the app subscribes, and keeps what the app
 * writes to it. Use it on the main (test) thread of a Robolectric test or example.
 */
package oximeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class Oximeter {
    public static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static final UUID NOTIFY = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public static final UUID WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int INVALID_SPO2 = 127;
    public static final int INVALID_PULSE_RATE = 255;
    public static final int INVALID_PI = 0;

    /** The stream sends FRAMES_PER_NOTIFICATION frames every PERIOD_MS: 100 frames a second. */
    public static final int FRAMES_PER_NOTIFICATION = 5;
    public static final long PERIOD_MS = 50;

    private final String name;
    private final String mac;
    private final int rssi;
    private final List<byte[]> written = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;

    private Handler handler;
    private boolean streaming;
    private int spo2;
    private int pulseRate;
    private int piTenths;
    private int sample;

    public Oximeter(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
    }

    /**
     * Makes Bluetooth LE available (FEATURE_BLUETOOTH_LE; the adapter stays as it is), names the
     * device, offers its advertisement to scans running now and started later, and accepts
     * every GATT connection to it.
     */
    public void advertise() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);

        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            // no filters (the shadow records null as an empty list) means every result
            List<ScanFilter> filters = scan.scanFilters();
            if (scan.scanCallback() != null && (filters == null || filters.isEmpty()
                    || filters.stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Flags (general discoverable, LE only) and the complete local name. */
    private byte[] advertisingData() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[3 + 2 + nameBytes.length];
        data[0] = 2;
        data[1] = 0x01;
        data[2] = 0x06;
        data[3] = (byte) (nameBytes.length + 1);
        data[4] = 0x09;
        System.arraycopy(nameBytes, 0, data, 5, nameBytes.length);
        return data;
    }

    /** A new link: fresh service (subscription off), discoverable, notification allowed. */
    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        // Both ways of writing a characteristic set its value right before the write is delivered.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                written.add(value.clone());
                return super.setValue(value);
            }
        };
        service.addCharacteristic(notify);
        service.addCharacteristic(write);

        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        gatt = newGatt;
        notifyCharacteristic = notify;
        shadow.notifyConnection(mac);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Connected, and the app has written ENABLE_NOTIFICATION_VALUE to the client configuration. */
    public boolean isSubscribed() {
        return isConnected() && Arrays.equals(notifyCharacteristic.getDescriptor(CLIENT_CONFIG).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * Sends bytes as one notification through the app's GATT callback (any number of frames, or
     * part of one). Returns false, sending nothing, unless the app is subscribed.
     */
    public boolean send(byte[] bytes) {
        if (!isSubscribed()) {
            return false;
        }
        notifyCharacteristic.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, bytes.clone());
        return true;
    }

    /**
     * Sends FRAMES_PER_NOTIFICATION frames every PERIOD_MS on the main looper (runs as the test
     * idles it) until stopStream(): a pulse wave with a beep at each beat at the given rate, or,
     * when SpO2 or pulse rate is invalid, no-signal frames. Calling it again changes the readings.
     */
    public void stream(int spo2, int pulseRate, int piTenths) {
        this.spo2 = spo2;
        this.pulseRate = pulseRate;
        this.piTenths = piTenths;
        if (!streaming) {
            streaming = true;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(tick, PERIOD_MS);
        }
    }

    public void stopStream() {
        streaming = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            byte[] notification = new byte[7 * FRAMES_PER_NOTIFICATION];
            for (int i = 0; i < FRAMES_PER_NOTIFICATION; i++) {
                System.arraycopy(nextFrame(), 0, notification, 7 * i, 7);
            }
            send(notification);
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    /** One frame of the stream at 100 frames a second. */
    private byte[] nextFrame() {
        if (spo2 == INVALID_SPO2 || pulseRate == INVALID_PULSE_RATE || pulseRate <= 0) {
            sample = 0;
            return frame(INVALID_SPO2, INVALID_PULSE_RATE, INVALID_PI, 0, false);
        }
        int beat = Math.max(1, 6000 / pulseRate);
        int phase = sample % beat;
        sample++;
        int pleth = (int) Math.round(50 - 45 * Math.cos(2 * Math.PI * phase / beat));
        return frame(spo2, pulseRate, piTenths, pleth, phase == 0);
    }

    /**
     * Encodes one 7-byte frame. With SpO2 127 or pulse rate 255 (invalid) it sets the no-signal
     * and no-finger flags; otherwise signal strength 8 and the bargraph follow the pleth.
     */
    public static byte[] frame(int spo2, int pulseRate, int piTenths, int pleth, boolean beep) {
        boolean valid = spo2 != INVALID_SPO2 && pulseRate != INVALID_PULSE_RATE;
        byte[] f = new byte[7];
        f[0] = (byte) (0x80 | (valid ? 8 : 0x10) | (beep ? 0x40 : 0));
        f[1] = (byte) (pleth & 0x7f);
        f[2] = (byte) ((valid ? pleth * 15 / 100 : 0x10) | ((pulseRate & 0x80) >> 1));
        f[3] = (byte) (pulseRate & 0x7f);
        f[4] = (byte) (spo2 & 0x7f);
        f[5] = (byte) (piTenths & 0x7f);
        f[6] = (byte) ((piTenths >> 7) & 0x7f);
        return f;
    }

    /** Drops the link as the device would (out of range, switched off). */
    public void disconnect() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(mac);
        }
    }

    /** Every byte array the app wrote to the write characteristic, oldest first. */
    public List<byte[]> getWritten() {
        return new ArrayList<>(written);
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
