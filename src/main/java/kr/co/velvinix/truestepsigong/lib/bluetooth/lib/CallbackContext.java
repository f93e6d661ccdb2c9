package kr.co.velvinix.truestepsigong.lib.bluetooth.lib;

import android.os.Handler;
import android.os.Looper;

import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothManagerController;

/**
 * Carries the results of one plugin call back to its controller, tagged with the call's id, on
 * the main thread.
 */
public class CallbackContext {
    private final String id;
    private final BluetoothManagerController to;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CallbackContext(String id, BluetoothManagerController to) {
        this.id = id;
        this.to = to;
    }

    public void sendPluginResult(final PluginResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                to.sendPluginResult(result, id);
            }
        });
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
