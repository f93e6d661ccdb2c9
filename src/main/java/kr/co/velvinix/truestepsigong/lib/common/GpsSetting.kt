/*
 * Turns GPS on when it is off. If the GPS provider is disabled, the Play services settings client
 * checks a high-accuracy location request, and when that check fails in a way the user can
 * resolve, the system dialog for enabling location is shown. The location request and the settings
 * request are built once in init and reused by turnOnGPS. turnOnGPS casts the context to Activity
 * for its listener and the resolution dialog, so it needs an activity context. The dialog's result
 * returns to that activity under GPS_SETTING_CODE.
 */
package kr.co.velvinix.truestepsigong.lib.common

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.util.Log
import android.widget.Toast
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener

class GpsSetting(context: Context) {
    private val TAG = "GpsSetting"

    private val mContext: Context? = context
    /**
     * The as? cast leaves this null when no LocationManager is returned; gpsPermissionCheck then
     * returns false and turnOnGPS does nothing.
     */
    private var mLocationManager: LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private var mSettingClient: SettingsClient? = LocationServices.getSettingsClient(mContext)

    private var mLocationRequest: LocationRequest? = LocationRequest.create()
    private var mLocationSettingsRequest: LocationSettingsRequest? = null

    init {
        // Intervals are in milliseconds, with updates every 1000 ms and none faster than 500 ms.
        // The settings check judges whether the device can serve this request.
        this.mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        this.mLocationRequest?.interval = 1000;
        this.mLocationRequest?.fastestInterval = 500;

        this.mLocationRequest?.let {
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(it)
            mLocationSettingsRequest = builder.build()
        }
    }

    /** Returns whether the GPS location provider is enabled. */
    fun gpsPermissionCheck(): Boolean {
        return this.mLocationManager != null && this.mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun turnOnGPS() {
        // When GPS is already enabled, no settings check or dialog is started.
        if (this.mLocationManager != null && !this.mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (mSettingClient != null) {
                // Listeners registered with an Activity are removed when that activity stops.
                mSettingClient!!.checkLocationSettings(this.mLocationSettingsRequest)?.addOnSuccessListener( this.mContext as Activity,
                    {
                        Log.d(TAG, "turnOnGPS: Already Enabled")
                    })
                    ?.addOnFailureListener(OnFailureListener { e ->
                        val apiException = e as ApiException
                        // RESOLUTION_REQUIRED means a system dialog can fix the settings, so it is
                        // launched on the activity.
                        if (apiException.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                val resolvableApiException = e as ResolvableApiException
                                resolvableApiException.startResolutionForResult(
                                    this.mContext as Activity,
                                    Constants.DEFAULTS.GPS_SETTING_CODE
                                )
                            } catch (ex: Exception) {
                                Log.d(TAG, "turnOnGPS: Unable to start default functionality of GPS")
                            }
                        } else if (apiException.statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                            // This status cannot be fixed through a dialog, so the user only gets
                            // a log line and a long toast. Any other status code gets no handling.
                            val strErrorMsg =
                                "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                            Log.e(TAG, strErrorMsg)
                            Toast.makeText(this.mContext, strErrorMsg, Toast.LENGTH_LONG).show()
                        }
                    })
            }
        }
    }
}
