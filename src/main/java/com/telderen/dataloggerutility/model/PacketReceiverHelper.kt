/*
 * Builds a lookup from each receiver's name string to its PacketReceiver constant when the object
 * is first used; an unknown string gives null from the map.
 */
package com.telderen.dataloggerutility.model

import java.util.HashMap

object PacketReceiverHelper {
    val  dictionary = HashMap<String, PacketReceiver>()

    init{
        dictionary["AvailableCarriersManager"] = PacketReceiver.AvailableCarriersManager
        dictionary["BluetoothManager"] = PacketReceiver.BluetoothManager
        dictionary["CellNetworkTestManager"] = PacketReceiver.CellNetworkTestManager
        dictionary["DownloadManager"] = PacketReceiver.DownloadManager
        dictionary["UpdateFirmwareManager"] = PacketReceiver.UpdateFirmwareManager
    }
}
