package kr.co.velvinix.truestepsigong.lib.bluetooth.lib;

import android.util.Base64;

import org.json.JSONObject;

/**
 * The outcome of one BLECentralPlugin action. getMessage gives its text: the status text when it
 * carries nothing else, an error's own text, an object as JSON, or bytes as Base64 (NO_WRAP).
 */
public class PluginResult {

    public enum Status {NO_RESULT, OK, ERROR}

    public static final String[] StatusMessages = {"No result", "OK", "Error"};

    private final Status status;
    private final String message;

    public PluginResult(Status status) {
        this(status, StatusMessages[status.ordinal()]);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, message.toString());
    }

    public PluginResult(Status status, byte[] data) {
        this(status, Base64.encodeToString(data, Base64.NO_WRAP));
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
