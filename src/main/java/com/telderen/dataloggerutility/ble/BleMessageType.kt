/*
 * Action strings for broadcasts about BLE meter events; each raw value equals the constant's name,
 * so MeterBleReceiver can map an intent action back with valueOf.
 */
package com.telderen.dataloggerutility.ble

enum class BleMessageType(val raw: String) {
    ENABLED_NOTIFICATIONS("ENABLED_NOTIFICATIONS"),
    CONNECTED_TO_DEVICE("CONNECTED_TO_DEVICE"),
    DISCONNECTED_FROM_DEVICE("DISCONNECTED_FROM_DEVICE"),
    UPDATED_STATE("UPDATED_STATE"),
    RECEIVED_UPDATE("RECEIVED_UPDATE"),
    RECEIVED_PACKET("RECEIVED_PACKET"),
    FAILED_TO_RECEIVED_PACKET("FAILED_TO_RECEIVED_PACKET"),
    FINISHED_RECEIVING_ALL_PACKETS("FINISHED_RECEIVING_ALL_PACKETS"),
    IS_AUTO_RELOADING("IS_AUTO_RELOADING")
}
