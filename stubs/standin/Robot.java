package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.velvinix.truestepsigong.lib.bluetooth.BluetoothConstants;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the robot: a BLE peripheral with the Nordic UART service, driven through
 * Robolectric's Bluetooth shadows. It shows up in scans, accepts a connection (or refuses it),
 * records each chunk written to it, answers the info request with its own "Key: value" lines
 * ending in ")", sent as notifications of at most 20 bytes, and can drop the link.
 */
public class Robot {
    private static final byte[] INFO_REQUEST = {0x5A, 0x7E, 0x0B, 0, 0, 0, 0, 0};
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Every chunk written to the write characteristic, in order. */
    public final List<byte[]> received = new ArrayList<>();
    public boolean refuseConnection;

    private final int rssi;
    private final byte[] info;
    private BluetoothGatt gatt;

    /** info holds the robot's answer to the info request, such as Model and Serial, in order. */
    public Robot(String name, String address, int rssi, Map<String, String> info) {
        this.rssi = rssi;
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            lines.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        this.info = lines.append(')').toString().getBytes(StandardCharsets.US_ASCII);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Sends one advertisement to every running scan. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** All received chunks, joined. */
    public byte[] receivedBytes() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] chunk : received) {
            all.write(chunk, 0, chunk.length);
        }
        return all.toByteArray();
    }

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void onConnect(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(BluetoothConstants.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                UUID.fromString(BluetoothConstants.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString(BluetoothConstants.CHARACTERISTIC_NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app, notify));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refuseConnection) {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    /**
     * Passes every GATT event on to the app. Like a real link it carries one write at a time and
     * acknowledges it later: a write sent before the last one is acknowledged is lost.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private boolean busy;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        private void acknowledge(Runnable ack) {
            busy = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                busy = false;
                ack.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!busy) {
                acknowledge(() -> app.onDescriptorWrite(gatt, descriptor, status));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (busy) {
                return;
            }
            byte[] chunk = characteristic.getValue().clone();
            received.add(chunk);
            acknowledge(() -> {
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (Arrays.equals(chunk, INFO_REQUEST)) {
                    for (int from = 0; from < info.length; from += 20) {
                        notify.setValue(Arrays.copyOfRange(info, from, Math.min(info.length, from + 20)));
                        app.onCharacteristicChanged(gatt, notify);
                    }
                }
            });
        }
    }
}
