/*
 * Runs Bluetooth Low Energy actions named by the caller and answers each through the
 * CallbackContext it passes in. The actions "scan" and "enable" start system or app screens. Every
 * other action first looks up a Peripheral by the address at index 0 of the arguments, and only
 * addPeripheral fills that table. Each Peripheral is its own GATT callback: a connect is answered
 * after service discovery, and its characteristic and descriptor writes pass through one queue
 * with at most one write in flight. The answer to an "enable" prompt arrives only when the host
 * activity forwards its result to onActivityResult.
 */
package kr.co.velvinix.truestepsigong.lib.bluetooth.lib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.DeviceListActivity;

/**
 * BLE central for the robot, driven by named actions. Each action answers through its
 * CallbackContext. GATT writes to one peripheral run one at a time, in the order they were asked.
 */
public class BLECentralPlugin {
    private static final int REQUEST_DEVICE_LIST = 1;
    /**
     * This must match the request code that onActivityResult checks, and the test expects it to be
     * 3.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 3;
    /**
     * This is the standard client characteristic configuration descriptor. setNotify writes it so
     * that the peripheral itself starts or stops sending notifications.
     */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The table is keyed by the device address string. An action on an address that was never
     * added fails with "Peripheral ... not found".
     */
    private final Map<String, Peripheral> peripherals = new HashMap<>();
    /**
     * This holds the single pending "enable" request. A second prompt made before the first is
     * answered replaces it, so only the later callback receives the answer.
     */
    private CallbackContext enableCallback;

    /**
     * The first device object for an address wins. Adding the same address again keeps the
     * existing Peripheral along with its connection and queue.
     */
    public void addPeripheral(BluetoothDevice device) {
        if (!peripherals.containsKey(device.getAddress())) {
            peripherals.put(device.getAddress(), new Peripheral(device));
        }
    }

    /**
     * "scan" and "enable" return before args is read, so those two actions may be passed null
     * args, as the test does. The useCallback flag only affects "write": when it is false, the
     * write is queued with no callback and its result is never reported.
     */
    public void execute(Activity activity, String action, DataArgs args, CallbackContext callback, boolean useCallback) throws JSONException {
        if (action.equals("scan")) {
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // On success nothing is sent to the callback here; the device list screen takes
                // over from this point.
                activity.startActivityForResult(new Intent(activity, DeviceListActivity.class), REQUEST_DEVICE_LIST);
            } else {
                callback.error("This hardware does not support Bluetooth Low Energy");
            }
            return;
        }
        if (action.equals("enable")) {
            // If the adapter is already on, the action answers OK at once and shows no prompt.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                callback.success();
            } else {
                enableCallback = callback;
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
            }
            return;
        }
        // A missing address at index 0 makes getAddress throw a JSONException, which escapes
        // execute.
        Peripheral peripheral = peripherals.get(args.getAddress());
        if (peripheral == null) {
            callback.error("Peripheral " + args.getAddress() + " not found");
        } else if (action.equals("connect")) {
            peripheral.connect(activity, callback);
        } else if (action.equals("disconnect")) {
            // Peripheral.disconnect clears its connect callback and reports nothing, so success is
            // sent here straight away.
            peripheral.disconnect();
            callback.success();
        } else if (action.equals("write")) {
            // The arguments are read as service UUID at index 1, characteristic UUID at index 2
            // and value bytes at index 3.
            peripheral.write(args.getUUID(1), args.getUUID(2), args.getBytes(3), useCallback ? callback : null);
        } else if (action.equals("startNotification") || action.equals("stopNotification")) {
            // Both actions share one path, and the action name picks the enable flag.
            peripheral.setNotify(args.getUUID(1), args.getUUID(2), callback, action.equals("startNotification"));
        } else {
            callback.error("Unknown action " + action);
        }
    }

    /**
     * Only the Bluetooth enable request with a pending callback is handled here. The callback is
     * cleared afterwards so that a repeated result cannot answer it twice.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && enableCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                enableCallback.success();
            } else {
                enableCallback.error("User did not enable Bluetooth");
            }
            enableCallback = null;
        }
    }

    /**
     * One GATT write waiting its turn: a value for a characteristic or a descriptor, and the result
     * to report once it is done.
     */
    private static class Operation {
        /**
         * The target is either a BluetoothGattCharacteristic or a BluetoothGattDescriptor, and
         * next() picks the write call with instanceof.
         */
        final Object target;
        final byte[] value;
        final CallbackContext callback;
        /**
         * This result is sent only on success. A failed write sends ERROR "Write failed" instead,
         * and when callback is null nothing is sent at all.
         */
        final PluginResult done;

        Operation(Object target, byte[] value, CallbackContext callback, PluginResult done) {
            this.target = target;
            this.value = value;
            this.callback = callback;
            this.done = done;
        }
    }

    /**
     * GATT events can arrive on a different thread from the callers, so every method that touches
     * this state is synchronized on the Peripheral.
     */
    private static class Peripheral extends BluetoothGattCallback {
        private final BluetoothDevice device;
        /**
         * Callbacks are keyed by characteristic UUID alone, so a second start for the same UUID
         * replaces the first callback even under another service.
         */
        private final Map<UUID, CallbackContext> notifyCallbacks = new HashMap<>();
        private final Queue<Operation> operations = new LinkedList<>();
        /**
         * A non-null value means a write is in flight, and queue() starts the next write only when
         * this is null.
         */
        private Operation current;
        private Activity activity;
        private BluetoothGatt gatt;
        private CallbackContext connectCallback;
        /**
         * This becomes true on STATE_CONNECTED and picks the error text when the link drops:
         * "Disconnected" once connected, otherwise the text with the status.
         */
        private boolean connected;

        Peripheral(BluetoothDevice device) {
            this.device = device;
        }

        synchronized void connect(Activity activity, CallbackContext callback) {
            // Tearing down any earlier link first keeps one GATT client per device. The answer
            // comes later from onConnectionStateChange or onServicesDiscovered.
            disconnect();
            this.activity = activity;
            connectCallback = callback;
            gatt = device.connectGatt(activity, false, this);
        }

        /** Closes the link without reporting it to the connect callback. */
        synchronized void disconnect() {
            // The callback is cleared first so that the coming state change reports nothing to the
            // old connect call.
            connectCallback = null;
            notifyCallbacks.clear();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            // Queued writes are dropped here without their callbacks ever being answered.
            linkLost();
        }

        synchronized void write(UUID service, UUID uuid, byte[] data, CallbackContext callback) {
            // find() reports the error itself, so the write is silently skipped when the
            // characteristic is missing.
            BluetoothGattCharacteristic characteristic = find(service, uuid, callback);
            if (characteristic != null) {
                queue(new Operation(characteristic, data, callback, new PluginResult(PluginResult.Status.OK)));
            }
        }

        /**
         * Turns notifications of the characteristic on or off, here and in its client configuration
         * descriptor. Once on, every notification is reported to callback as bytes.
         */
        synchronized void setNotify(UUID service, UUID uuid, CallbackContext callback, boolean enable) {
            BluetoothGattCharacteristic characteristic = find(service, uuid, callback);
            if (characteristic == null) {
                return;
            }
            // The callback is stored before the descriptor write is queued, so a notification that
            // arrives straight after is not lost.
            gatt.setCharacteristicNotification(characteristic, enable);
            if (enable) {
                notifyCallbacks.put(uuid, callback);
            } else {
                notifyCallbacks.remove(uuid);
            }
            // Enabling answers with NO_RESULT, whose text is "No result", and the notifications
            // follow later as OK. Disabling answers OK.
            PluginResult done = new PluginResult(enable ? PluginResult.Status.NO_RESULT : PluginResult.Status.OK);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
            // Without the descriptor there is nothing to write, so the answer is sent at once and
            // the queue is not touched.
            if (descriptor == null) {
                callback.sendPluginResult(done);
            } else {
                queue(new Operation(descriptor, enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, callback, done));
            }
        }

        private BluetoothGattCharacteristic find(UUID service, UUID uuid, CallbackContext callback) {
            // No link, no such service or no such characteristic all end the same way. Before
            // service discovery the lookup finds nothing, so every case gives one "not found"
            // error naming the characteristic UUID.
            BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
            BluetoothGattCharacteristic characteristic = gattService == null ? null : gattService.getCharacteristic(uuid);
            if (characteristic == null) {
                callback.error("Characteristic " + uuid + " not found");
            }
            return characteristic;
        }

        /**
         * A write is queued behind any write already in flight and starts at once only when the
         * queue is idle.
         */
        private synchronized void queue(Operation operation) {
            operations.add(operation);
            if (current == null) {
                next();
            }
        }

        /**
         * The value is set on the shared GATT object just before the write starts. Because writes
         * run one at a time, no queued value can overwrite another before it is sent.
         */
        private synchronized void next() {
            current = operations.poll();
            if (current == null) {
                return;
            }
            boolean started;
            if (current.target instanceof BluetoothGattCharacteristic) {
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) current.target;
                characteristic.setValue(current.value);
                started = gatt.writeCharacteristic(characteristic);
            } else {
                BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) current.target;
                descriptor.setValue(current.value);
                started = gatt.writeDescriptor(descriptor);
            }
            // When the stack refuses to start the write, complete(false) reports the error and
            // calls next(), so each refused write is answered in turn.
            if (!started) {
                complete(false);
            }
        }

        /**
         * Suppose writes A and B are queued: A is in flight and B waits. A successful
         * onCharacteristicWrite sends A's result, clears current and starts B. A late event after
         * linkLost finds current null and is ignored.
         */
        private synchronized void complete(boolean success) {
            Operation done = current;
            if (done == null) {
                return;
            }
            current = null;
            if (done.callback != null) {
                done.callback.sendPluginResult(success ? done.done
                        : new PluginResult(PluginResult.Status.ERROR, "Write failed"));
            }
            next();
        }

        /**
         * Resetting current to null lets a new queue() start straight away after a reconnect.
         */
        private synchronized void linkLost() {
            connected = false;
            operations.clear();
            current = null;
        }

        /**
         * On connect, service discovery is started and the success answer waits for
         * onServicesDiscovered. On any other state, the error is reported and then the queue is
         * dropped.
         */
        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                if (!gatt.discoverServices() && connectCallback != null) {
                    connectCallback.error(activity.getString(R.string.error_connect_service_discovery_failed));
                }
            } else {
                if (connectCallback != null) {
                    connectCallback.error(connected ? "Disconnected" : "Connection failed with status " + status);
                }
                linkLost();
            }
        }

        /**
         * The success answer is a JSON object with the device name, address and service UUID
         * strings. PluginResult carries it as JSON text.
         */
        @Override
        public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (connectCallback == null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectCallback.error(activity.getString(R.string.error_connect_service_discovery_failed));
                return;
            }
            JSONArray services = new JSONArray();
            for (BluetoothGattService service : gatt.getServices()) {
                services.put(service.getUuid().toString());
            }
            try {
                JSONObject peripheral = new JSONObject()
                        .put("name", device.getName())
                        .put("id", device.getAddress())
                        .put("services", services);
                connectCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, peripheral));
            } catch (JSONException e) {
                connectCallback.error(e.getMessage());
            }
        }

        /**
         * This method is not synchronized itself; complete() takes the lock, and any status other
         * than GATT_SUCCESS counts as a failed write.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            complete(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            complete(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            CallbackContext callback = notifyCallbacks.get(characteristic.getUuid());
            if (callback != null) {
                // The bytes reach the callback as Base64 without line breaks, so the value {0x01,
                // 0x02} arrives as "AQI=".
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, characteristic.getValue()));
            }
        }
    }
}
