package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Google Play services, the system app behind LocationServices.getSettingsClient,
 * which a Robolectric device does not have. Its settings client answers checkLocationSettings from
 * the LocationManager's GPS provider: success when it is on, otherwise a resolvable
 * RESOLUTION_REQUIRED failure. answerResolution plays the user's answer to that resolution.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return new Settings(context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        return new Settings(activity);
    }

    /**
     * The user answers the resolution that activity started last: accepting turns GPS on and
     * returns RESULT_OK to its request code, refusing returns RESULT_CANCELED.
     */
    public static void answerResolution(Activity activity, boolean accept) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (accept) {
            shadowOf(locationManager(activity)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode,
                accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static class Settings implements SettingsClient {
        private final Context context;

        Settings(Context context) {
            this.context = context;
        }

        @Override
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            if (locationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)));
            }
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent("com.google.android.gms.location.settings.CHECK_SETTINGS"), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", resolution)));
        }

        @Override
        public Task<Boolean> isGoogleLocationAccuracyEnabled() {
            return Tasks.forResult(locationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }

        /** Not asked for by the app. */
        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            return null;
        }
    }
}
