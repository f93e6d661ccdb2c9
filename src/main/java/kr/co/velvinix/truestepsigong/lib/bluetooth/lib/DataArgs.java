package kr.co.velvinix.truestepsigong.lib.bluetooth.lib;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.UUID;

/**
 * The arguments of a plugin action as BluetoothService packs them: the device address, then the
 * service and characteristic UUIDs, then the bytes to write.
 */
public class DataArgs {
    private final JSONArray args;

    public DataArgs(JSONArray args) {
        this.args = args;
    }

    public String getAddress() throws JSONException {
        return args.getString(0);
    }

    public UUID getUUID(int index) throws JSONException {
        return UUID.fromString(args.getString(index));
    }

    public byte[] getBytes(int index) throws JSONException {
        return (byte[]) args.get(index);
    }

    @Override
    public String toString() {
        return args.toString();
    }
}
