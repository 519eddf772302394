package com.telderen.dataloggerutility.ble

import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.packets.PacketType
import unsigned.Ushort

/**
 * Provides a delegate callback method that gets invoked when data or states get updated in the [com.telderen.dataloggerutility.ble.MeterBleService].
 */
interface MeterBleServiceDelegate {
    /**
     * If you set the delegate on the service (or any of the objects that get it from there), but
     * the service has already been initialized and calling or starting a new Activity that also
     * sets the delegate on the service and/or objects it with use, then you should provide the one
     * implementing this interface with this callback. The UI should update the by simulating the
     * need to update the UI (I.e. call didReceiveUpdate()), but the delegate should no longer
     * receive updates from the service or the objects.
     */
    fun didSetDelegate()

    /**
     * Gets called when a connection to a device actually gets established and ready to start
     * communicating with the connected device. Only gets invoked on the first discovered service
     * and connection to the device.
     */
    fun didEnableNotifications()

    /**
     * Once a connection to the device gets established, it will receive live updates which should
     * reload the UI with the new data
     */
    fun didReceiveUpdate()

    /**
     * Gets called when the service starts an automatic Live-View reload
     */
    fun isAutoReloadingData()

    /**
     * Gets called to announce if Bluetooth radio is on or off. Will be one of:
     * - BluetoothAdapter#STATE_OFF
     * - BluetoothAdapter#STATE_TURNING_OFF
     * - BluetoothAdapter#STATE_ON
     * - BluetoothAdapter#STATE_TURNING_ON
     */
    fun didUpdateState(bluetoothState: Int)

    /**
     * After sending a request packet, responses will start to come in, even before the
     * services/characteristics have finished discovering. Once they start receiving responses,
     * they will get an update with the parsed packet.
     */
    fun didReceivePacket(type: PacketType, receiver: PacketReceiver,
                         requestedType: PacketType? = null, param1: Ushort? = null,
                         param2: Ushort? = null, textResponse: String? = null)

    /**
     * When the last request packet has timed out and finish regardless of having received the
     * expected response packet for each request. UI should update the content in this method, since
     * packet request timeouts are inherently unreliable and cannot assume they have received all
     * responses without timing out first to be sure.
     */
    fun didFinishReceivingAllPacketRequests()

    /**
     * Once we actually have an established connection with the connected device and the device
     * successfully performs the operation requested of it this gets invoked.
     */
    fun didConnectDevice(device: Device)

    /**
     * Once (and if) we manually disconnect the device, or lose connection with the device this
     * gets invoked.
     */
    fun didDisconnectDevice(status: Int)

    /**
     * Let's the delegate know if a request packet fails to be received successfully.
     */
    fun didFailToReceivePacket(type: PacketType)
}
