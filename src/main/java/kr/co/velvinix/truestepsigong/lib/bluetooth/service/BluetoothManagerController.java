/*
 * Receives each plugin result together with the callback tag of the request that produced it.
 */
package kr.co.velvinix.truestepsigong.lib.bluetooth.service;

import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.PluginResult;

public interface BluetoothManagerController {
    void sendPluginResult(PluginResult pluginResult, String callbackId);
}
