/*
 * Covers the branch where Bluetooth and the location permission are ready but the GPS provider is
 * off. askForLocation taps Bluetooth, expects the GPS dialog with nothing launched yet, and after
 * OK expects a resolution started under request code 1002. ShadowLocationServices.answerResolution
 * then plays the user's answer, and idle lets the activity react before the assertions.
 */
package kr.co.velvinix.truestepsigong.view.main.main;

import static kr.co.velvinix.truestepsigong.TestSupport.clickInDialog;
import static kr.co.velvinix.truestepsigong.TestSupport.dialogMessage;
import static kr.co.velvinix.truestepsigong.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowLocationServices;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS provider is switched off before the activity is built, so the first Bluetooth
        // tap runs into the GPS check instead of opening the device list.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps Bluetooth, then OK on the GPS dialog: the resolution is started for 1002. */
    private void askForLocation() {
        main.findViewById(R.id.btn_bluetooth).performClick();
        assertEquals(main.getString(R.string.info_permission_do_not_gps_have), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        clickInDialog(R.id.txt_ok);
        assertEquals(1002, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void acceptingTheResolutionTurnsGpsOnAndGoesOnToConnect() {
        askForLocation();
        // Accepting leads straight to the device list, without a second tap on Bluetooth.
        ShadowLocationServices.answerResolution(main, true);
        idle();
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void refusingTheResolutionShowsTheGpsDialogAgain() {
        askForLocation();
        // Refusing brings the same GPS dialog back and starts nothing, so the user can try again.
        ShadowLocationServices.answerResolution(main, false);
        idle();
        assertEquals(main.getString(R.string.info_permission_do_not_gps_have), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
