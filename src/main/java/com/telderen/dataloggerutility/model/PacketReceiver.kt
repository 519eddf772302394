/*
 * Five receivers, each carrying a raw string equal to its constant name.
 */
package com.telderen.dataloggerutility.model

enum class PacketReceiver(val raw: String){
    AvailableCarriersManager("AvailableCarriersManager"),
    BluetoothManager("BluetoothManager"),
    CellNetworkTestManager("CellNetworkTestManager"),
    DownloadManager("DownloadManager"),
    UpdateFirmwareManager("UpdateFirmwareManager")

}
