/*
 * Declares the contract between the main screen's presenter and its view. The presenter holds the
 * device address, Bluetooth service and device status, and drives Bluetooth and TrueTrueBot
 * connection. The view receives callbacks for the connection image, the loading dialog, toasts and
 * error dialogs.
 */
package kr.co.velvinix.truestepsigong.view.main.main

import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.PluginResult
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothService

interface MainContract {
    /**
     * Presenter 정의
     */
    interface Presenter {
        val deviceAddress : String

        val bluetoothService : BluetoothService

        val deviceStatus : Boolean

        fun setDeviceAddress(deviceAddress: String)

        /**
         * The setter takes a nullable service while the bluetoothService property is non-null, so
         * each implementation decides how a null argument is handled.
         */
        fun setBluetoothService(bluetoothService: BluetoothService?)

        fun isConnectBT() : Boolean

        fun connectBluetooth()

        fun disConnectBluetooth()

        fun <T> connectTrueTrueBot(deviceInfo : T?)

        fun disConnectTrueTrueBot()

        fun sendPluginResult(pluginResult: PluginResult, callbackId: String)

    }

    /**
     * View 정의
     */
    interface View{
        /**
         *  블루투스 연결 체크
         */
        fun changeBluetoothImg(isConnect: Boolean)

        fun hideLoadingDialog()

        fun showToast(msg: String)

        fun showNotSupportDialog()

        fun showDoNotConnectTruebot()

    }
}
