package kr.co.velvinix.truestepsigong.lib.bluetooth;

/**
 * The robot's Nordic UART service: the app writes commands to one characteristic and receives
 * replies as notifications of the other.
 */
public class BluetoothConstants {
    public static final String SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String CHARACTERISTIC_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String CHARACTERISTIC_NOTIFY_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";

    private BluetoothConstants() {
    }
}
