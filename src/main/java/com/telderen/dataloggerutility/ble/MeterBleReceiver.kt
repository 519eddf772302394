/*
 * Receives the service's BLE broadcasts, registered with the filter built from every
 * BleMessageType action, and turns each into a call on the delegate. Extras are read under
 * MeterBleService keys, and packet strings are resolved through PacketTypeHelper and
 * PacketReceiverHelper dictionaries. Both delegate and activity are set by the owner, and cleanup
 * clears them.
 */
package com.telderen.dataloggerutility.ble

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.ble.BleMessageType.*
import com.telderen.dataloggerutility.model.PacketReceiverHelper
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.PacketTypeHelper
import unsigned.Ushort

class MeterBleReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Subscribes to all nine message types, matching the cases handled in onReceive.
         */
        fun intentFilter(): IntentFilter {
            // Intent Filters
            val intentFilter = IntentFilter()
            intentFilter.addAction(BleMessageType.ENABLED_NOTIFICATIONS.raw)
            intentFilter.addAction(BleMessageType.CONNECTED_TO_DEVICE.raw)
            intentFilter.addAction(BleMessageType.DISCONNECTED_FROM_DEVICE.raw)
            intentFilter.addAction(BleMessageType.UPDATED_STATE.raw)
            intentFilter.addAction(BleMessageType.RECEIVED_UPDATE.raw)
            intentFilter.addAction(BleMessageType.RECEIVED_PACKET.raw)
            intentFilter.addAction(BleMessageType.FAILED_TO_RECEIVED_PACKET.raw)
            intentFilter.addAction(BleMessageType.FINISHED_RECEIVING_ALL_PACKETS.raw)
            intentFilter.addAction(BleMessageType.IS_AUTO_RELOADING.raw)
            return intentFilter
        }
    }

    var delegate: MeterBleServiceDelegate? = null
    /**
     * Must be set before broadcasts arrive; while it is null every broadcast is dropped.
     */
    var activity: MainActivity? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null || activity == null) {
            Logger.warning("Received broadcast but content, intent or activity was null")
            return
        }

        // Works because each action is a constant's raw string, which is also its name; an action
        // outside the enum would throw here.
        val msgType = BleMessageType.valueOf(intent.action)
        when (msgType) {
            ENABLED_NOTIFICATIONS -> delegate?.didEnableNotifications()
            UPDATED_STATE -> {
                // A missing extra is read as disconnected.
                val bluetoothState = intent.getIntExtra(MeterBleService.INT, BluetoothAdapter.STATE_DISCONNECTED)
                delegate?.didUpdateState(bluetoothState)
            }
            RECEIVED_UPDATE -> delegate?.didReceiveUpdate()
            CONNECTED_TO_DEVICE -> {
                // The device comes from the activity's bound service, not from the intent; with no
                // binder or device the delegate is not told.
                if (activity!!.binder?.connectedDevice() != null) {
                    val device = activity!!.binder!!.connectedDevice()!!
                    delegate?.didConnectDevice(device)
                }
            }
            DISCONNECTED_FROM_DEVICE -> {
                val status = intent.getIntExtra(MeterBleService.INT, 0)
                // A missing flag counts as intentional, so only a broadcast explicitly marked
                // false reports a lost connection.
                val intentional = intent.getBooleanExtra(MeterBleService.BOOLEAN, true)

                delegate?.didDisconnectDevice(status)
                if (!intentional) {
                    activity?.lostConnectionToDevice()
                }
            }
            RECEIVED_PACKET -> {
                val packetTypeStr = intent.getStringExtra(MeterBleService.PACKET_TYPE)
                val packetReceiverStr = intent.getStringExtra(MeterBleService.PACKET_RECEIVER)
                val requestedPacketTypeStr = intent.getStringExtra(MeterBleService.REQUESTED_PACKET_TYPE)
                // Missing params arrive as 0 rather than null.
                val param1 = Ushort(intent.getIntExtra(MeterBleService.PARAM1, 0))
                val param2 = Ushort(intent.getIntExtra(MeterBleService.PARAM2, 0))
                val text = intent.getStringExtra(MeterBleService.TEXT_RESPONSE)
                // The packet type must be a key in PacketTypeHelper's dictionary, as must the
                // receiver below; the requested type alone may resolve to null and is passed on as
                // such.
                val packetType = PacketTypeHelper.dictionary[packetTypeStr]!!
                val packetRequestedType = PacketTypeHelper.dictionary[requestedPacketTypeStr]
                val packetReceiver = PacketReceiverHelper.dictionary[packetReceiverStr]
                delegate?.didReceivePacket(packetType, packetReceiver!!, packetRequestedType, param1, param2, text)
            }
            FINISHED_RECEIVING_ALL_PACKETS -> delegate?.didFinishReceivingAllPacketRequests()
            FAILED_TO_RECEIVED_PACKET -> {
                val packetTypeStr = intent.getStringExtra(MeterBleService.PACKET_TYPE)
                val packetType = PacketTypeHelper.dictionary[packetTypeStr]!!
                delegate?.didFailToReceivePacket(packetType)
            }
            IS_AUTO_RELOADING -> delegate?.isAutoReloadingData()
        }
    }

    /**
     * After this, onReceive returns at its null check, so the receiver keeps no reference to the
     * activity.
     */
    fun cleanup() {
        delegate = null
        activity = null
    }
}
