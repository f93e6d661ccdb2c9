/*
 * Persists small app settings in SharedPreferences through a single enum instance. Each setting
 * lives in its own private preferences file, and the same constant serves as both the file name
 * and the key inside it. Setters write synchronously with commit; getters fall back to false, an
 * empty string or null when nothing was stored. TrueInfoDTO is kept as Gson JSON, so its fields
 * must stay Gson-serialisable for saved data to load back.
 */
package kr.co.velvinix.truestepsigong.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import kr.co.velvinix.truestepsigong.view.main.TrueInfoDTO;

public enum PreferenceUtils {
    /**
     * The single instance, also exposed as I.P.
     */
    INSTANCE;

    /**
     * Each constant names a preferences file and the one key stored in it.
     */
    private final static String PREF_GYRO_NOTI = "kr.co.velvinix.truestepsigong.gyro_noti";
    private final static String PREF_TRUE_INFO = "kr.co.velvinix.truestepsigong.true_info";
    private final static String PREF_REGISTER_TRUETRUE = "kr.co.velvinix.truestepsigong.register_truetrue";
    private final static String PREF_UUID = "kr.co.velvinix.truestepsigong.uuid";
    private final static String PREF_LOG_DATA = "kr.co.velvinix.truestepsigong.log_data";


    public void setGyoroNoti(Context context, boolean set) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_GYRO_NOTI, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        editor.putBoolean(PREF_GYRO_NOTI, set);
        // commit writes synchronously, so the value is on disk when the method returns.
        editor.commit();
    }

    public boolean getGyoroNoti(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_GYRO_NOTI, context.MODE_PRIVATE);
        return sPref.getBoolean(PREF_GYRO_NOTI, false);
    }

    public void setTrueInfo(Context context, TrueInfoDTO data) {
        // Serialises the whole DTO to JSON and logs that string at debug level before saving it.
        String dataString = new Gson().toJson(data);
        Log.d(Constants.LOG_TAG, String.format("Save Json: %s", dataString));
        SharedPreferences sPref = context.getSharedPreferences(PREF_TRUE_INFO, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        editor.putString(PREF_TRUE_INFO, dataString);
        editor.commit();
    }

    public TrueInfoDTO getTrueInfo(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_TRUE_INFO, context.MODE_PRIVATE);
        String dataString = sPref.getString(PREF_TRUE_INFO, "");

        // An empty string means nothing was saved, so callers receive null and must handle it.
        if (dataString.isEmpty() || dataString.equals("")) {
            return null;
        } else {
            // Each call builds a new TrueInfoDTO from the stored JSON, so edits to a returned
            // object are not kept until it is passed back to setTrueInfo.
            return new Gson().fromJson(dataString, TrueInfoDTO.class);
        }
    }

    public void setRegisterTrueTrue(Context context, String data) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_REGISTER_TRUETRUE, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        editor.putString(PREF_REGISTER_TRUETRUE, data);
        editor.commit();
    }

    public String getRegisterTrueTrue(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_REGISTER_TRUETRUE, context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing has been registered.
        return sPref.getString(PREF_REGISTER_TRUETRUE, "");
    }

    public void setDeviceUUID(Context context, String data) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_UUID, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        editor.putString(PREF_UUID, data);
        editor.commit();
    }

    public String getDeviceUUID(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_UUID, context.MODE_PRIVATE);
        return sPref.getString(PREF_UUID, "");
    }

    public void setLogData(Context context, String data) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_LOG_DATA, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        editor.putString(PREF_LOG_DATA, data);
        editor.commit();
    }

    public String getLogData(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(PREF_LOG_DATA, context.MODE_PRIVATE);
        return sPref.getString(PREF_LOG_DATA, "");
    }
}
