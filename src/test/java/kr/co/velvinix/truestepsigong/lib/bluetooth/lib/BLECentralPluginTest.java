/*
 * Robolectric tests that drive BLECentralPlugin through execute and onActivityResult. Each answer
 * goes through a CallbackContext whose controller is a lambda that records "id: message" strings.
 * CallbackContext posts to the main looper, so the tests idle the looper before they read the
 * results.
 */
package kr.co.velvinix.truestepsigong.lib.bluetooth.lib;

import static kr.co.velvinix.truestepsigong.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothManagerController;

@RunWith(RobolectricTestRunner.class)
public class BLECentralPluginTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BLECentralPlugin plugin = new BLECentralPlugin();
    private final List<String> results = new ArrayList<>();
    /**
     * BluetoothManagerController is written as a lambda here, so each result becomes one readable
     * line in the order it was delivered.
     */
    private final BluetoothManagerController to = (result, id) -> results.add(id + ": " + result.getMessage());

    @Test
    public void enableAsksTheSystemWhenBluetoothIsOffAndReportsTheAnswer() throws Exception {
        // The test adapter starts with Bluetooth off, so the first "enable" opens the system
        // prompt instead of answering.
        plugin.execute(activity, "enable", null, new CallbackContext("enable", to), true);
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(3, prompt.requestCode);
        // A cancelled prompt must produce the error text, and the pending callback is cleared
        // afterwards.
        plugin.onActivityResult(3, Activity.RESULT_CANCELED, null);
        idle();

        // With the adapter on, the second "enable" answers OK at once and starts no prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        plugin.execute(activity, "enable", null, new CallbackContext("enable", to), true);
        idle();
        assertEquals("[enable: User did not enable Bluetooth, enable: OK]", results.toString());
    }

    @Test
    public void aPeripheralWithoutServicesFailsDiscovery() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        // connectGatt is intercepted so the shadow reports a connection right away. The test
        // expects the plugin to answer with the discovery failure string.
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).notifyConnection(device.getAddress()));
        plugin.addPeripheral(device);
        plugin.execute(activity, "connect", new DataArgs(new JSONArray().put(device.getAddress())),
                new CallbackContext("connect", to), true);
        idle();
        assertEquals("[connect: " + activity.getString(R.string.error_connect_service_discovery_failed) + "]",
                results.toString());
    }
}
