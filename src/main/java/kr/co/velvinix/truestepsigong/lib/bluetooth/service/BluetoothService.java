/*
 * Drives one BLE peripheral for the main activity by sending named commands (scan, connect, write,
 * startNotification, stopNotification, disconnect, enable) to a BLECentralPlugin. Most commands
 * carry a JSON argument array that starts with the device address; notify and write commands add
 * the service UUID and a characteristic UUID, and writes add the payload last. Each command also
 * carries a CallbackContext tagged with a name and this controller. Results come back through
 * sendPluginResult, which moves mState and then forwards the result to MainActivity. connectDevice
 * must run first, because the write and notify calls read mDevice, and any move to NONE clears
 * mDevice.
 */
package kr.co.velvinix.truestepsigong.lib.bluetooth.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.velvinix.truestepsigong.lib.bluetooth.BluetoothConstants;
import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.BLECentralPlugin;
import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.CallbackContext;
import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.DataArgs;
import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.PluginResult;
import kr.co.velvinix.truestepsigong.view.main.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class BluetoothService implements BluetoothManagerController {
    private static final String TAG = "BluetoothService";
    private static final boolean D = true;


    private MainActivity mActivity;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler handler;
    private BLUETOOTH_STATUS mState;    // Connection state
    private Toast mToast;
    private BluetoothDevice mDevice;
    private BLECentralPlugin mBleCentralPlugin;

    /**
     * The state starts as NONE, and setState(NONE) also leaves mDevice null until connectDevice
     * sets it.
     */
    public BluetoothService(MainActivity context, Handler handler) {
        mState = BLUETOOTH_STATUS.NONE;
        mDevice = null;
        this.mActivity = context;
        this.handler = handler;
        mBleCentralPlugin = new BLECentralPlugin();
        mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setState(BLUETOOTH_STATUS.NONE);
    }

    /**
     * BluetoothAdapter.getDefaultAdapter returns null when the hardware has no Bluetooth, so a
     * null adapter here means no support.
     */
    public boolean isSupportBT() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    /**
     * Expects a non-null adapter, so isSupportBT should be checked first. If the adapter is off,
     * no scan starts here; the system enable prompt is launched with request code 2, and its
     * answer reaches onActivityResult through the activity.
     */
    public void enableBluetooth() {
        if (mBluetoothAdapter.isEnabled()) {
            scanDevice();
        } else {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(enableIntent, 2);
        }
    }

    /**
     * LISTEN is set before execute, so a second call made while the state is still LISTEN returns
     * without starting another scan.
     */
    public void scanDevice() {
        try {
            if (getState() == BLUETOOTH_STATUS.LISTEN) {
                return;
            }
            setState(BLUETOOTH_STATUS.LISTEN);
            mBleCentralPlugin.execute(mActivity, "scan", null, new CallbackContext("scan", this), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The address comes from the extra that DeviceListActivity puts in its result. When a device
     * is already held, only stopNotification is sent and the new address is not connected here.
     */
    public void getDeviceInfo(Intent data) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

        mActivity.getMainPresenter().setDeviceAddress(address);

        if (mDevice != null) {
            actionRemoveNotify();
        } else {
            connectDevice(address);
        }
    }


    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address. The peripheral is
     * registered with the plugin before connect is sent, and the loading dialog is then given a
     * 30000 ms (30 second) timeout.
     */
    public void connectDevice(String address) {
        // Get the BluetoothDevice object
        mDevice = mBluetoothAdapter.getRemoteDevice(address);
        mBleCentralPlugin.addPeripheral(mDevice);
        connecting(mDevice);

        mActivity.showLoadingDialog();
        mActivity.timeoutSettingDialog(30000);
    }

    String address;

    public BluetoothDevice getDevice() {
        return mDevice;
    }


    /**
     * Moving to NONE also drops mDevice, so the write methods that follow return early until a new
     * connectDevice call.
     */
    public synchronized void setState(BLUETOOTH_STATUS state) {
        mState = state;

        if (state == BLUETOOTH_STATUS.NONE) {
            mDevice = null;
        }
    }

    public synchronized BLUETOOTH_STATUS getState() {
        return mState;
    }

    /**
     * Only sends the request; the state and mDevice are cleared when the disconnect result reaches
     * sendPluginResult.
     */
    public void disConnect(BluetoothDevice device) {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(device.getAddress());
            DataArgs args = new DataArgs(jsonArray);
            mBleCentralPlugin.execute(mActivity, "disconnect", args, new CallbackContext("disconnect", this), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * CONNECTING is set before the request is sent, and it becomes CONNECTED only when an OK
     * result arrives under the connect tag.
     */
    public void connecting(BluetoothDevice device) {
        try {
            setState(BLUETOOTH_STATUS.CONNECTING);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(device.getAddress());
            DataArgs args = new DataArgs(jsonArray);
            mBleCentralPlugin.execute(mActivity, "connect", args, new CallbackContext("connect", this), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one payload to the write characteristic, and returns silently when no device is held.
     * callBackId becomes the tag that sendPluginResult switches on. useCallback is passed to the
     * plugin unchanged.
     */
    public void actionRemoteControlWithByteData(byte[] bytes, String callBackId, boolean useCallback) {

        if (mDevice == null) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(mDevice.getAddress());
            jsonArray.put(BluetoothConstants.SERVICE_UUID);
            jsonArray.put(BluetoothConstants.CHARACTERISTIC_UUID);
            jsonArray.put(bytes);
            DataArgs args = new DataArgs(jsonArray);
            mBleCentralPlugin.execute(mActivity, "write", args, new CallbackContext(callBackId, this), useCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same argument layout, guard and tag handling as actionRemoteControlWithByteData.
     */
    public void actionActionRemoteControlWithByteData(byte[] bytes, String callBackId, boolean useCallback) {
        if (mDevice == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(mDevice.getAddress());
            jsonArray.put(BluetoothConstants.SERVICE_UUID);
            jsonArray.put(BluetoothConstants.CHARACTERISTIC_UUID);
            jsonArray.put(bytes);
            DataArgs args = new DataArgs(jsonArray);
            mBleCentralPlugin.execute(mActivity, "write", args, new CallbackContext(callBackId, this), useCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void actionEnableBT() {
        try {
            mBleCentralPlugin.execute(mActivity, "enable", null, new CallbackContext("enable", this), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the notify characteristic instead of the write one. It expects mDevice to have been set
     * by connectDevice.
     */
    public void actionRegisterNotify() {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(mDevice.getAddress());
            jsonArray.put(BluetoothConstants.SERVICE_UUID);
            jsonArray.put(BluetoothConstants.CHARACTERISTIC_NOTIFY_UUID);
            DataArgs args = new DataArgs(jsonArray);
            mBleCentralPlugin.execute(mActivity, "startNotification", args, new CallbackContext("startNotification", this), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same arguments as actionRegisterNotify. getDeviceInfo calls it when a device is already
     * held.
     */
    public void actionRemoveNotify() {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(mDevice.getAddress());
            jsonArray.put(BluetoothConstants.SERVICE_UUID);
            jsonArray.put(BluetoothConstants.CHARACTERISTIC_NOTIFY_UUID);
            DataArgs args = new DataArgs(jsonArray);
            mBleCentralPlugin.execute(mActivity, "stopNotification", args, new CallbackContext("stopNotification", this), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult, String callbackId) {
        // callbackId is the tag given to CallbackContext. For writes it is the caller's callBackId,
        // which is how "start_rcd" and "end_rcd" arrive here.
        switch (callbackId) {
            case "connect":
                // Only a successful connect sets CONNECTED; an error leaves the state to the
                // presenter's disconnect or failure handling.
                if (pluginResult.getStatus() == PluginResult.Status.OK) {
                    setState(BLUETOOTH_STATUS.CONNECTED);
                }
                break;
            // Any disconnect result clears the state, whatever its status.
            case "disconnect":
                setState(BLUETOOTH_STATUS.NONE);
                mDevice = null;
                break;
            case "write":
                break;
            // READ_ACTION is entered only when the message text contains StatusMessages[1];
            // end_rcd uses the same test to return to CONNECTED.
            case "start_rcd":
                if (pluginResult.getMessage().toString().contains(PluginResult.StatusMessages[1])) {
                    setState(BLUETOOTH_STATUS.READ_ACTION);
                }
                break;
            case "end_rcd":
                if (pluginResult.getMessage().toString().contains(PluginResult.StatusMessages[1])) {
                    setState(BLUETOOTH_STATUS.CONNECTED);
                }
                break;
            case "stopNotification":
                break;
            default:
                break;
        }

        // The instanceof test is false only when mActivity is null, so every result is forwarded
        // whenever an activity was supplied.
        if (mActivity instanceof MainActivity) {
            mActivity.sendPluginResult(pluginResult, callbackId);
        }
    }


    /**
     * With no plugin, the state falls back to NONE, which also clears mDevice.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBleCentralPlugin == null) {
            setState(BLUETOOTH_STATUS.NONE);
            return;
        }
        mBleCentralPlugin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the byte list as a series of writes of at most 20 bytes each, in order, all under the
     * same callBackId. For example, 45 bytes become three writes of 20, 20 and 5 bytes.
     * sendPluginResult can therefore see that tag once per chunk.
     */
    public void actionSendProtocolWithMaxCnt(List array, final Bundle param, String callBackId, boolean useCallback) {
        if (mDevice == null) {
            return;
        }

        List<List<Byte>> sendArray = setMaxByteList(new ArrayList<List<Byte>>(), 20, array);
        Log.v("array", "" + array.toString());

        for (List<Byte> l : sendArray) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(mDevice.getAddress());
            jsonArray.put(BluetoothConstants.SERVICE_UUID);
            jsonArray.put(BluetoothConstants.CHARACTERISTIC_UUID);
            // Each chunk is unboxed into a byte array, because the argument array takes the
            // payload as a byte array.
            byte[] sendBuffer = new byte[l.size()];
            for (int index = 0; index < l.size(); index++) {
                sendBuffer[index] = l.get(index);
            }
            jsonArray.put(sendBuffer);
            DataArgs args = new DataArgs(jsonArray);

            Log.v("log", args.toString());

            // A JSONException on one chunk is printed, and the loop goes on to send the remaining
            // chunks.
            try {
                mBleCentralPlugin.execute(mActivity, "write", args, new CallbackContext(callBackId, this), useCallback);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Splits byteList into consecutive chunks of at most maxCnt and appends them to sendArray. For
     * example, 45 bytes with maxCnt 20 give 20, 20 and 5. 40 bytes give exactly two chunks,
     * because the full-chunk branch already resets chunk. An empty list adds no chunk.
     */
    private List<List<Byte>> setMaxByteList(List<List<Byte>> sendArray, int maxCnt, List<Byte> byteList) {
        List chunk = new ArrayList<Byte>();
        for (int i = 0; i < byteList.size(); i++) {

            chunk.add(byteList.get(i));

            if (chunk.size() >= maxCnt) {
                sendArray.add(chunk);
                chunk = new ArrayList<Byte>();
            } else if (i == byteList.size() - 1) {
                sendArray.add(chunk);
            }
        }

        return sendArray;
    }

    /**
     * READ_ACTION is entered from CONNECTED on a matching start_rcd result and left on a matching
     * end_rcd result.
     */
    public enum BLUETOOTH_STATUS {
        NONE, LISTEN, CONNECTING, CONNECTED, READ_ACTION
    }
}
