/*
 * Manages the main screen's Bluetooth link and reads a text information block from the connected
 * device. View calls such as connect and disconnect go to BluetoothService, and its asynchronous
 * results come back through sendPluginResult, keyed by callback id. Each id moves a chain forward:
 * "enable" registers notifications, the first "startNotification" sends an info request, later
 * notifications are buffered and parsed into a TrueInfoDTO, and then the connected icon is shown.
 * The connection flags, send status and buffer are shared across these callbacks and reset
 * together by setClearConnectStatus. doContinueConnect tells a requested disconnect apart from a
 * dropped link, and a dropped link triggers a reconnect to deviceAddress.
 */
package kr.co.velvinix.truestepsigong.view.main.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.bluetooth.BluetoothConstants;
import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.PluginResult;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothManagerController;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothService;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.DeviceListActivity;
import kr.co.velvinix.truestepsigong.lib.common.Constants;
import kr.co.velvinix.truestepsigong.lib.common.I;
import kr.co.velvinix.truestepsigong.view.main.TrueInfoDTO;

public class MainPresenterImpl implements BluetoothManagerController, MainContract.Presenter {
    /**
     * Matched against the text of "scan" results to tell that the hardware has no Bluetooth Low
     * Energy.
     */
    private static final String DO_NOT_SUPPORT_BLE_MSG = "This hardware does not support Bluetooth Low Energy";

    /**
     * NONE means idle; INFO means an info request was sent, and only then are notifications
     * collected into the buffer.
     */
    private enum BT_SEND_STATUS {NONE, INFO}

    private BT_SEND_STATUS btSendStatus = BT_SEND_STATUS.NONE;

    private BluetoothService bluetoothService;
    private MainContract.View mainView;
    private MainActivity mainActivity;

    /**
     * Set to true only by disConnectBluetooth for a requested disconnect; the "disconnect"
     * callback reads it to skip reconnecting and then clears it.
     */
    private boolean doContinueConnect = false;
    /**
     * The address used for the automatic reconnect after an unrequested disconnect; it stays null
     * until setDeviceAddress is called.
     */
    private String deviceAddress = null;

    /**
     * Passed to BluetoothService; handleMessage only defers to super, so messages sent to it cause
     * no action here.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * False until the first "startNotification" result, which sends the info request; later
     * results with that id carry reply data.
     */
    private boolean isReceiveTrueInfo = false;
    private boolean isConnectBT = false;
    /**
     * Collects decoded notification chunks until one contains ")"; it is null between replies.
     */
    private StringBuffer truetrueInfo = null;
    private Gson gson = null;

    public MainPresenterImpl(MainActivity mainActivity, MainContract.View mainView) {
        this.gson = new Gson();
        this.mainView = mainView;
        this.mainActivity = mainActivity;
        init();
    }

    /**
     * Replaces any existing service with a new one bound to this presenter's handler; the
     * "disconnect" callback calls this again so every connection starts from a fresh service.
     */
    private void init() {
        if (bluetoothService != null) {
            bluetoothService = null;
        }
        bluetoothService = new BluetoothService(mainActivity, handler);
    }

    @Override
    public boolean isConnectBT() {
        return isConnectBT;
    }

    @Override
    public BluetoothService getBluetoothService() {

        return bluetoothService;
    }

    @Override
    public void setBluetoothService(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }

    @Override
    public boolean getDeviceStatus() {
        // Reports whether the hardware supports Bluetooth and asks the service to enable it when
        // it does.
        if (bluetoothService.isSupportBT()) {
            bluetoothService.enableBluetooth();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void connectBluetooth() {
        if (bluetoothService.isSupportBT()) {
            bluetoothService.enableBluetooth();
        } else {
            mainView.showToast(mainActivity.getString(R.string.error_do_not_support_bluetooth));
        }
    }

    @Override
    public void disConnectBluetooth() {
        // Acts only while a device is attached; marking doContinueConnect first stops the later
        // "disconnect" callback from reconnecting.
        if (bluetoothService != null && bluetoothService.getDevice() != null) {
            doContinueConnect = true;
            disConnectTrueTrueBot();
        }
    }

    @Override
    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public <T> void connectTrueTrueBot(T deviceInfo) {

        // A String is taken as a device address and wrapped in an Intent under
        // EXTRA_DEVICE_ADDRESS, an Intent is passed on as is, and any other type or a null value
        // is ignored.
        if (bluetoothService != null && deviceInfo != null) {

            if (deviceInfo instanceof String || deviceInfo instanceof Intent) {
                // Clears the earlier flags so the new link repeats the full info handshake.
                setClearConnectStatus();

                Intent intent = new Intent();
                if (deviceInfo instanceof String) {
                    intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, (String) deviceInfo);
                } else {
                    intent = (Intent) deviceInfo;
                }
                bluetoothService.getDeviceInfo(intent);
            }
        }

    }

    @Override
    public void disConnectTrueTrueBot() {
        // Waits 800 ms on the calling thread's looper before running the disconnect steps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(Constants.LOG_TAG, "actionRemoveNotify");
                receiveDisconnectBluetooth();
            }
        }, 800);
    }

    private void setClearConnectStatus() {
        isReceiveTrueInfo = false;
        isConnectBT = false;
        btSendStatus = BT_SEND_STATUS.NONE;
    }

    private void getTrueTrueBotInfo() {
        // Request the true true device information
        getBluetoothService().actionRemoteControlWithByteData(new byte[]{(byte) 0x5A, (byte) 0x7E, (byte) 0x0B, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00}, "getTruetruebotInfo", true);
    }

    private void receiveDisconnectBluetooth() {
        // Runs on the main looper because it updates the view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mainView.changeBluetoothImg(false);
                setClearConnectStatus();

                // doContinueConnect is left as it is: set only for a disconnect asked for here, so
                // a dropped link reconnects.
                if (getBluetoothService() != null && getBluetoothService().getDevice() != null) {
                    bluetoothService.actionRemoveNotify();
                }

            }
        });


    }


    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        Log.e(Constants.LOG_TAG, " callbackId = " + callbackId + ", result = " + result.getMessage().toString());

        // Results are dropped early when their text contains the first status message, except for
        // the notification callbacks.
        if (result.getMessage().toString().contains(PluginResult.StatusMessages[0])) {
            if (callbackId != "stopNotification" && callbackId != "startNotification") {
                return;
            }
        }
        switch (callbackId) {

            case "write":

                break;
            case "enable":
                getBluetoothService().actionRegisterNotify();

                break;
            case "startNotification":
                // The first notification result only starts the info request, and the reply
                // arrives in later results.
                if (isReceiveTrueInfo == false) {
                    isReceiveTrueInfo = true;
                    btSendStatus = BT_SEND_STATUS.INFO;
                    getTrueTrueBotInfo();
                    return;
                } else {
                    if (result.getMessage().toString().contains(PluginResult.StatusMessages[0])) {
                        return;
                    }
                }

                // Returns while the reply is still incomplete.
                if (isContinueTrueTrueInfo(result)) return;

                // Once connected, later notifications are ignored.
                if (isConnectBT) return;

                // Device information received, mark as connected
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips marking the link as connected when the service was removed during
                        // the 200 ms delay.
                        if (getBluetoothService() == null) return;

                        mainView.changeBluetoothImg(true);
                        isConnectBT = true;
                        mainView.hideLoadingDialog();

                    }
                }, 200);

                break;
            case "disconnect":
                init();
                // Reconnects to the saved address after 1000 ms only when the disconnect was not
                // requested through disConnectBluetooth.
                if (!doContinueConnect && deviceAddress != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothService.connectDevice(deviceAddress);
                        }
                    }, 1000);
                }
                doContinueConnect = false;
                break;
            case "stopNotification":
                if (bluetoothService == null) return;
                if (bluetoothService.getDevice() == null) return;

                bluetoothService.disConnect(bluetoothService.getDevice());

                break;


            case "scan":
                if (result.getMessage().toString().contains(DO_NOT_SUPPORT_BLE_MSG)) {
                    // 블루투스 지원 불가능
                    mainView.showNotSupportDialog();
                }
                break;

            case "connect":

                // Results whose text contains the second status message are ignored.
                if (result.getMessage().toString().contains(PluginResult.StatusMessages[1])) {
                    return;
                }
                boolean isUpperDisconnect = result.getMessage().toString().toUpperCase().contains("DISCONNECTED");
                if (isUpperDisconnect) {
                    // Disconnect BT
                    Log.e("TRUETRUE", "Disconnected device");
                    receiveDisconnectBluetooth();
                    return;
                }


                // A result that names the service UUID, and is not a service-discovery failure,
                // moves on to enabling; every other connect result shows the cannot-connect
                // message.
                boolean isSearchService = result.getMessage().toString().toLowerCase().contains(mainActivity.getString(R.string.error_connect_service_discovery_failed));
                if (!isSearchService) {
                    boolean isBLEUUID = result.getMessage().toString().toUpperCase().contains(BluetoothConstants.SERVICE_UUID);
                    if (isBLEUUID) {
                        getBluetoothService().actionEnableBT();
                        return;
                    }
                }


                // 블루투스 연결 에러 처리
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mainView.showDoNotConnectTruebot();
                    }
                });

                break;
        }


    }

    /**
     * Returns true while more chunks are expected, and false when no info request is pending or
     * after a full reply has been parsed.
     */
    private boolean isContinueTrueTrueInfo(PluginResult result) {
        if (btSendStatus != BT_SEND_STATUS.INFO) {
            return false;
        }

        if (truetrueInfo == null) {
            truetrueInfo = new StringBuffer();
        }

        byte[] resultBytes = Base64.decode(result.getMessage(), Base64.NO_WRAP);
        String value = byteToString(resultBytes);

        truetrueInfo.append(value);

        // A chunk containing ")" ends the reply.
        if (value.contains(")")) {

            Log.d(Constants.LOG_TAG, "-----------------");
            Log.d(Constants.LOG_TAG, truetrueInfo.toString());
            Log.d(Constants.LOG_TAG, "-----------------");
            String[] trueInfoLines = truetrueInfo.toString().split("\n");
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            int count =0;
            for (String str : trueInfoLines) {
                String scanValue = str;

                // For example, "Date: 12/05/2020 10:30:15" splits into four parts, and the second
                // part splits on spaces into "", "12/05/2020" and "10".
                String[] scan = str.split(":");

                if (scan.length > 2 && scan[0].contains("Date")) {

                    String[] scan2 = scan[1].split(" ");
                    String date = scan2[1];
                    String[] date_slash = date.split("/");
                    // The date parts are reversed, so 12/05/2020 becomes "20200512" and the line
                    // becomes Date:20200512103015.
                    String addDate = date_slash[2] + date_slash[1] + date_slash[0];

                    scanValue = scan[0] + ":" + addDate + scan2[2] + scan[2] + scan[3];

                }


                if (str.contains(":")) {
                    // count increases on every line, so only a colon line at index 0 is written
                    // without a leading comma.
                    if (count != 0) {
                        sb.append(",");
                    }

                    // Removing spaces leaves Key:Value pairs without quotes, which Gson's lenient
                    // parsing in fromJson accepts.
                    sb.append(scanValue.replace(" ", ""));
                }
                count++;
            }
            sb.append("}");
            Log.d(Constants.LOG_TAG, "-------[Contain ':']--------");
            Log.d(Constants.LOG_TAG, sb.toString());
            Log.d(Constants.LOG_TAG, "-----------------");

            TrueInfoDTO trueInfo = gson.fromJson(sb.toString(), TrueInfoDTO.class);
            // REV is used when it is present and not empty, otherwise Build.
            String build = trueInfo.REV != null && !trueInfo.REV.isEmpty() ? trueInfo.REV : trueInfo.Build;
            Log.d(Constants.LOG_TAG, String.format("Serial is %s \n, Build(REV) is %s", trueInfo.Serial, build));

            I.P.setTrueInfo(mainActivity, trueInfo);


            // Resetting the buffer and the status lets a later info request start clean.
            truetrueInfo = null;
            btSendStatus = BT_SEND_STATUS.NONE;
        } else {
            return true;
        }
        return false;
    }

    private String byteToString(byte[] data) {
        // Decodes the bytes with the platform's default charset.
        return new String(data);
    }
}
