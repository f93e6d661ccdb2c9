/*
 * Drives MainActivity's Bluetooth flow end to end under Robolectric, using a Robot helper that
 * advertises a device, records the chunks written to it and can refuse or drop the link. setUp
 * turns on BLE support, the default adapter and the fine location permission, and the refusal
 * tests switch one of these off. The usual path is openDeviceList, then robot.advertise with idle
 * time for the scan to see it, then close, which passes the list's result back to MainActivity by
 * hand. The assertions then read the title text, the Bluetooth icon's resource id, the saved robot
 * info and the GATT objects recorded on the shadow device.
 */
package kr.co.velvinix.truestepsigong.view.main.main;

import static kr.co.velvinix.truestepsigong.TestSupport.clickInDialog;
import static kr.co.velvinix.truestepsigong.TestSupport.dialog;
import static kr.co.velvinix.truestepsigong.TestSupport.dialogMessage;
import static kr.co.velvinix.truestepsigong.TestSupport.drop;
import static kr.co.velvinix.truestepsigong.TestSupport.idle;
import static kr.co.velvinix.truestepsigong.TestSupport.idleFor;
import static kr.co.velvinix.truestepsigong.TestSupport.touch;
import static kr.co.velvinix.truestepsigong.view.main.main.MainActivityTest.block;
import static kr.co.velvinix.truestepsigong.view.main.main.MainActivityTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothService;
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.DeviceListActivity;
import kr.co.velvinix.truestepsigong.lib.common.I;
import kr.co.velvinix.truestepsigong.lib.dialog.LoadingDialog;
import kr.co.velvinix.truestepsigong.view.main.TrueInfoDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Robot;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private Application app;
    private Robot robot;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Kept from openDeviceList, so that close answers the same request intent that MainActivity
     * started.
     */
    private Intent deviceListRequest;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // BLE support, an enabled adapter and the location permission are all set here; the tests
        // for the refusal paths switch one of them off afterwards.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Info fields the Robot exposes; the connect test expects Model, Serial and Date to be
        // saved from them.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Model", "TB-100");
        info.put("Serial", "SN0042");
        info.put("Date", "17/12/26 10:20:30");
        info.put("BLE", "4.2");
        info.put("CS", "A7");
        info.put("REV", "1.3");
        // Name, address, an RSSI of -60 and the info map; the device list test expects this RSSI
        // to show the full-signal icon.
        robot = new Robot("TRUEBOT-7", "00:11:22:33:44:55", -60, info);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Taps the Bluetooth button and opens the device list that it asks for. */
    private DeviceListActivity openDeviceList() {
        main.findViewById(R.id.btn_bluetooth).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        // Request code 1 starts the device list; the Bluetooth-off prompt uses 2, and GpsTest
        // expects 1002 for the GPS resolution.
        assertEquals(1, request.requestCode);
        deviceListRequest = request.intent;
        // The list is built from the exact intent MainActivity sent, so any extras in that intent
        // reach DeviceListActivity.
        return Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
    }

    private static ListView devices(DeviceListActivity list) {
        return list.findViewById(R.id.new_devices);
    }

    private static View deviceRow(DeviceListActivity list, int position) {
        return devices(list).getAdapter().getView(position, null, devices(list));
    }

    /** Closes the list by the given row, or by cancel, and hands its result to the main screen. */
    private void close(DeviceListActivity list, Integer position) {
        if (position == null) {
            list.findViewById(R.id.button_cancel).performClick();
        } else {
            shadowOf(devices(list)).performItemClick(position);
        }
        assertTrue(list.isFinishing());
        // Robolectric does not deliver a finished activity's result on its own, so it is copied by
        // hand from the list's shadow into MainActivity; the 500 ms that follow let the connection
        // work posted on the looper run.
        shadowOf(main).receiveResult(deviceListRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idleFor(500);
    }

    private void connect() {
        DeviceListActivity list = openDeviceList();
        robot.advertise();
        // 1100 ms of looper time lets the scan pick up the advertisement before row 0 is chosen.
        idleFor(1100);
        close(list, 0);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.txt_title)).getText().toString();
    }

    private int icon() {
        return shadowOf(((ImageView) main.findViewById(R.id.btn_bluetooth)).getDrawable()).getCreatedFromResId();
    }

    private BluetoothGatt gatt() {
        // The first GATT the device recorded, which is the connection opened by connect(); a
        // reconnect adds another one at index 1.
        return shadowOf(robot.device).getBluetoothGatts().get(0);
    }

    @Test
    public void connectsToThePickedRobotAndSavesItsInfo() {
        DeviceListActivity list = openDeviceList();
        robot.advertise();
        // A second advertiser with another name must be filtered out, and advertising the robot
        // twice must still leave one row, so the list is expected to hold exactly 1 entry.
        new Robot("SPEAKER", "00:11:22:33:44:66", -50, new LinkedHashMap<>()).advertise();
        idleFor(1100);
        robot.advertise();
        idleFor(1100);
        assertEquals(1, devices(list).getAdapter().getCount());
        assertEquals("TRUEBOT-7", ((TextView) deviceRow(list, 0).findViewById(R.id.txt_bt_name)).getText().toString());
        assertEquals(R.drawable.wifi_signal_full,
                shadowOf(deviceRow(list, 0).findViewById(R.id.img_bt_rssi).getBackground()).getCreatedFromResId());

        close(list, 0);
        TrueInfoDTO info = I.P.getTrueInfo(main);
        assertEquals("TB-100", info.Model);
        assertEquals("SN0042", info.Serial);
        assertEquals("261217102030", info.Date);
        assertEquals("TRUEBOT-7", title());
        assertEquals(R.drawable.bluetooth_ico, icon());
        // Once the connection is done, no LoadingDialog should still be showing.
        assertFalse(dialog() instanceof LoadingDialog);
    }

    @Test
    public void playWritesTheFramedCommandInOrderedChunksOnlyWhileConnected() {
        // Five blocks are placed, one in each row, at columns 0, 2, 1, 3 and 5; pressing play
        // before any connection must write nothing.
        drop(touch(block(main, 1)), row(main, 0).get(0));
        drop(touch(block(main, 4)), row(main, 1).get(2));
        drop(touch(block(main, 13)), row(main, 2).get(1));
        drop(touch(block(main, 10)), row(main, 3).get(3));
        drop(touch(block(main, 7)), row(main, 4).get(5));
        main.findViewById(R.id.btn_play).performClick();
        idle();
        assertEquals(0, robot.received.size());

        connect();
        // Clearing drops anything written while connecting, so only the output of play is
        // compared.
        robot.received.clear();
        main.findViewById(R.id.btn_play).performClick();
        idle();
        // Expected bytes for these five blocks; receivedBytes joins every chunk in order, and the
        // 28 bytes must arrive as a 20-byte chunk followed by an 8-byte one.
        byte[] framed = {(byte) 248, (byte) 248, (byte) 248, (byte) 248,
                (byte) 247, 0, 0, (byte) 0x82, (byte) 247, 2, 1, 0x13, (byte) 247, 1, 2, 0x24,
                (byte) 247, 3, 3, 0x12, (byte) 247, 5, 4, 0x31,
                (byte) 249, (byte) 249, (byte) 249, (byte) 249};
        assertArrayEquals(framed, robot.receivedBytes());
        assertEquals(20, robot.received.get(0).length);
        assertEquals(8, robot.received.get(1).length);
    }

    @Test
    public void theRobotDroppingTheLinkReconnectsAndLeavingTheScreenDisconnects() {
        connect();
        // After the robot drops the link, 500 ms later the screen shows not connected, and the
        // first GATT has had notifications disabled and has been closed.
        robot.dropLink();
        idleFor(500);
        assertEquals("not connected", title());
        assertEquals(R.drawable.bluetooth_ico_off, icon());
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(gatt()).getLatestWrittenBytes());
        assertTrue(shadowOf(gatt()).isClosed());

        // Another 1500 ms brings a reconnect through a second GATT, which stays open until the
        // activity is destroyed and then gets the same disable-and-close handling.
        idleFor(1500);
        assertEquals("TRUEBOT-7", title());
        BluetoothGatt second = shadowOf(robot.device).getBluetoothGatts().get(1);
        assertFalse(shadowOf(second).isClosed());
        controller.pause().stop().destroy();
        idleFor(1500);
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(second).getLatestWrittenBytes());
        assertTrue(shadowOf(second).isClosed());
    }

    @Test
    public void aRefusedConnectionShowsDoNotConnectAndOkResets() {
        // The robot refuses, so the service must not reach CONNECTED and a dialog explains why;
        // only OK resets the title and icon and clears the stored device.
        robot.refuseConnection = true;
        connect();
        assertEquals(main.getString(R.string.do_not_connect_truebot), dialogMessage());
        assertNotEquals(BluetoothService.BLUETOOTH_STATUS.CONNECTED, main.getMainPresenter().getBluetoothService().getState());
        clickInDialog(R.id.txt_ok);
        assertEquals("not connected", title());
        assertEquals(R.drawable.bluetooth_ico_off, icon());
        assertNull(main.getMainPresenter().getBluetoothService().getDevice());
    }

    @Test
    public void theLoadingDialogClosesByItselfAfter30sWhenNoRobotAnswers() {
        // Connecting to an address that no Robot advertises leaves the loading dialog up: it is
        // still showing at 29.9 s and gone at 30 s, which pins the timeout to that 100 ms window.
        main.getMainPresenter().connectTrueTrueBot("00:11:22:33:44:99");
        idleFor(29900);
        assertTrue(dialog() instanceof LoadingDialog);
        idleFor(100);
        assertNull(dialog());
    }

    @Test
    public void withoutBleTheScreenSaysSoAndCloses() {
        // With BLE unsupported no device list is started, and OK on the error dialog finishes
        // MainActivity.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        main.findViewById(R.id.btn_bluetooth).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.error_do_not_support_ble), dialogMessage());
        clickInDialog(R.id.txt_ok);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withBluetoothOffTheSystemPromptLeadsOnToTheDeviceList() {
        // With the adapter off, the tap asks the system to enable Bluetooth under request code 2;
        // turning the adapter on and answering RESULT_OK must lead on to the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.btn_bluetooth).performClick();
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(2, prompt.requestCode);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), list.intent.getComponent().getClassName());
    }

    @Test
    public void theDeviceListShowsNoneFoundCancelsAndRescans() {
        DeviceListActivity list = openDeviceList();
        // Thirty seconds with nothing advertising leave a single placeholder row holding the
        // none_found text, so a count of 1 alone does not mean that a device was seen.
        idleFor(30000);
        assertEquals(1, devices(list).getAdapter().getCount());
        assertEquals(main.getString(R.string.none_found),
                ((TextView) deviceRow(list, 0).findViewById(R.id.txt_bt_name)).getText().toString());

        // Scanning again replaces the placeholder with the robot's row.
        list.findViewById(R.id.button_scan).performClick();
        robot.advertise();
        idleFor(1100);
        assertEquals(1, devices(list).getAdapter().getCount());
        assertEquals("TRUEBOT-7", ((TextView) deviceRow(list, 0).findViewById(R.id.txt_bt_name)).getText().toString());

        close(list, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        // Cancel returns RESULT_CANCELED, and no GATT connection is opened at all.
        assertTrue(shadowOf(robot.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void aRefusedLocationPermissionInTheListLeadsToTheAppSettings() {
        // With location denied, the list requests the permission, the denial is fed back by hand,
        // and OK on the info dialog opens this app's details page in the system settings.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceListActivity list = openDeviceList();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.info_permission_do_not_have), dialogMessage());
        clickInDialog(R.id.txt_ok);
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }
}
