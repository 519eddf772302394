/*
 * Drives a firmware update over Bluetooth: it picks the firmware file for a logger or sensor,
 * converts it to a binary image on a background task, asks the device to start updating, and then
 * answers each fragment request with the matching slice of the image. Progress is reported by
 * assigning state, whose setter forwards each change to the delegate. A timer bounds the whole
 * update; a timeout, a failed start, a bad file or the last fragment each end in stopUpdate, which
 * drops the image so later packets are ignored. Packets are queued on the bound BleBinder and sent
 * by starting MeterBleService with ADD_REQUEST and SEND_PACKETS actions.
 */
package com.telderen.dataloggerutility.manager

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.AsyncTask

import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.ble.MeterBleServiceDelegate
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.Firmware
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.model.PacketRequest
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.packets.utils.FirmwareUtility

import java.util.Timer
import java.util.TimerTask

import org.apache.commons.io.FileUtils

import unsigned.Ushort
import unsigned.toUshort

class UpdateFirmwareManager: ContextWrapper, MeterBleServiceDelegate {

    var state: UpdateFirmwareState = UpdateFirmwareState.notStarted
        set(value) {
            field = value
            delegate?.didUpdateState(value)
        }

    var delegate: UpdateFirmwareManagerDelegate? = null
    /**
     * Set by a successful conversion and cleared by stopUpdate; didReceivePacket ignores packets
     * while it is null.
     */
    var firmwareImage: ByteArray? = null
    var maxUpdateTimeSeconds = 5 * 60
    var timer: Timer? = null
    /**
     * Zero means no target was chosen, and sendPacketToRequestFirmwareUpdate refuses to start in
     * that case.
     */
    var deviceOrSensorNumber = 0.toUshort()
    /**
     * While this is null, requests are not queued, but the service actions are still sent.
     */
    var bleBinder: MeterBleService.BleBinder? = null

    constructor(base: Context) : super(base)

    fun startUpdateFor(device: Device, firmwareFileManager: FirmwareFileManager) {

        // The logger's firmware is looked up by its device number as a decimal string, matching
        // the type key under which FirmwareFileManager stores it.
        firmwareFileManager.firmwareFiles[device.type.deviceNumber.toInt().toString()]?. let { firmwareFile ->
            deviceOrSensorNumber = device.type.deviceNumber.toUshort()
            startTimer(firmwareFile.maxSeconds)
            state = UpdateFirmwareState.preparingFirmwareFile
            UpdateFirmwareTask().execute(firmwareFile)
        } ?: run {
            Logger.error("Tried to start updating firmware for logger, but the file was not available.")
            state = UpdateFirmwareState.invalidFirmwareFile
            return
        }

    }

    fun startUpdateFor(sensorNumber: Int, firmwareFileManager: FirmwareFileManager) {

        // Sensors use the entry keyed "s103" whatever sensorNumber is; sensorNumber only fills the
        // command packet.
        firmwareFileManager.firmwareFiles["s103"]?. let { firmwareFile ->
            deviceOrSensorNumber = sensorNumber.toUshort()
            startTimer(firmwareFile.maxSeconds)
            state = UpdateFirmwareState.preparingFirmwareFile
            UpdateFirmwareTask().execute(firmwareFile)
        } ?: run {
            Logger.error("Tried to start updating firmware for sensor $sensorNumber, but the file was not available.")
            state = UpdateFirmwareState.invalidFirmwareFile
            return
        }

    }

    fun stopUpdate() {
        firmwareImage = null
        stopTimer()
    }

    /**
     * Cancels any running timer first so only one timeout is pending; for example 300 seconds
     * schedules didTimeOut after 300000 ms.
     */
    fun startTimer(seconds: Int) {
        timer?.cancel()
        val timeoutMs = seconds * 1000
        timer = Timer().apply { schedule(object: TimerTask() {
            override fun run() { didTimeOut() }
        }, timeoutMs.toLong()) }
        maxUpdateTimeSeconds = seconds
    }

    fun stopTimer() {
        timer?. apply { cancel() }
        timer = null
    }

    /**
     * Runs on the Timer thread when the update has not finished in time.
     */
    fun didTimeOut() {
        state = UpdateFirmwareState.timedOut
        stopUpdate()
    }

    fun sendPacketToRequestFirmwareUpdate(deviceType: String) {
        // The code of the first character becomes the command's second argument.
        val deviceOrSensorNumberAscii = deviceType.toCharArray()[0]

        // If the device or sensor number is 0, it was not set elsewhere, which means we cannot update firmware.
        if (deviceOrSensorNumber == 0.toUshort()) {
            Logger.error("deviceOrSensorNumber not set. Cannot start firmware update...")
            state = UpdateFirmwareState.updateCouldNotStart
            return
        }

        try {
            val packet = PacketFactory.createCommandPacket(
                    0x55.toUshort(),
                    deviceOrSensorNumberAscii.toUshort(),
                    deviceOrSensorNumber)

            // Command 0x55 carries the character code and the target number, and up to ten minutes
            // (600000 ms) are allowed for the device's reply, which comes back to
            // didReceivePacket.
            val request = PacketRequest(
                    packet,
                    PacketType.command,
                    PacketReceiver.UpdateFirmwareManager,
                    timeout = 10 * 60 * 1000L
            )

            // The request is added to the binder's queue, and then the service is told to add and
            // send pending packets.
            bleBinder?.addRequest(request)
            sendActionToBleService(MeterBleService.ADD_REQUEST)
            sendActionToBleService(MeterBleService.SEND_PACKETS)

        } catch (e: Exception) {
            Logger.error("Could not start firmware update because request packet failed.")
            state = UpdateFirmwareState.updateCouldNotStart
            return
        }
    }

    fun sendActionToBleService(action: String) {
        val intent = Intent(baseContext, MeterBleService::class.java)
        intent.setAction(action)
        startService(intent)
    }

    /**
     * Reads the hex file as UTF-8 text, converts it to an image and then sends the start request,
     * all on the worker thread; both the logger and sensor paths pass "s", so the command's second
     * argument is the code of 's' in both cases.
     */
    inner class UpdateFirmwareTask : AsyncTask<Firmware, Void?, ByteArray?>() {
        override fun doInBackground(vararg params: Firmware?): ByteArray? {
            Logger.info("Converting firmware file from Hex to binary data")
            try {
                val hexString = FileUtils.readFileToString(params[0]!!.file, "UTF-8")
                firmwareImage = FirmwareUtility.convertTiHexToImage(params[0]!!.file.name, hexString)
                Logger.info("Starting firmware update for sensor ${params[0]!!.type}")
                state = UpdateFirmwareState.requestedUpdate
                sendPacketToRequestFirmwareUpdate("s")
            } catch (e: Exception) {
                Logger.error("Failed to read sensor firmware file and convert it to binary data.")
                // Any read or conversion error ends the update and clears the image.
                state = UpdateFirmwareState.invalidFirmwareFile
                stopUpdate()
            }

            return firmwareImage
        }
    }

    // CONNECTION CALLBACKS //

    override fun didConnectDevice(device: Device) {}

    override fun didDisconnectDevice(status: Int) {}

    override fun didEnableNotifications() {}

    override fun didReceiveUpdate() {}

    override fun isAutoReloadingData() {}

    // PACKET CALLBACKS //

    override fun didFinishReceivingAllPacketRequests() {}

    override fun didReceivePacket(type: PacketType, receiver: PacketReceiver, requestedType: PacketType?, fragmentId: Ushort?, param2: Ushort?, textResponse: String?) {

        // Handles only packets addressed to this manager, and only while an image is loaded.
        if (receiver != PacketReceiver.UpdateFirmwareManager) { return }
        if (firmwareImage == null) { return }

        // A command reply means the start request was accepted.
        if (type === PacketType.command) {
            state = UpdateFirmwareState.sendingPackets
            Logger.info("Logger responded with a command packet which means that the request to update firmware was received. Packets should be on their way.")
        } else if (type === PacketType.request && requestedType != null && fragmentId != null && param2 != null) {
            try {

                val packet = PacketFactory.createUpdateFirmwarePacket(
                        firmwareImage!!,
                        fragmentId,
                        requestedType
                )

                val request = PacketRequest(
                    packet,
                    PacketType.asciiCommand,
                    PacketReceiver.UpdateFirmwareManager
                )

                bleBinder?.addRequest(request)

                sendActionToBleService(MeterBleService.ADD_REQUEST)
                sendActionToBleService(MeterBleService.SEND_PACKETS)

                // If this is the last packet, notify delegate that we are done
                var packetSize = 0
                // Fragment sizes in bytes for each requested packet type; any other type leaves 0,
                // and then the last-fragment check below never ends the update.
                when (requestedType) {
                    PacketType.firmwareSmall -> packetSize = 64
                    PacketType.firmware -> packetSize = 128
                    PacketType.firmwareXL -> packetSize = 512
                    else -> {}
                }

                // Fragments are numbered from 0, so the last is (size - 1) / packetSize; for
                // example a 1000-byte image in 128-byte fragments ends at fragment 7, after which
                // state becomes success and the image is dropped.
                if (packetSize != 0 && fragmentId == ((firmwareImage!!.size - 1) / packetSize).toUshort()) {
                    Logger.info("Sent last firmware packet! \uD83D\uDE03")
                    state = UpdateFirmwareState.success
                    stopUpdate()
                }

            } catch (e: Exception) {
                Logger.error("Problem creating Update Firmware Packet.")
            }
        }

    }

    override fun didFailToReceivePacket(type: PacketType) {
        // Only a missing reply to the start command while still waiting for it counts as a failed
        // start; any other lost packet leaves the update to the timer.
        val updateServerFailedToRespond = state == UpdateFirmwareState.requestedUpdate &&
                type == PacketType.command

        if (updateServerFailedToRespond) {
            state = UpdateFirmwareState.updateCouldNotStart
            stopUpdate()
        }
    }

    override fun didSetDelegate() {}

    override fun didUpdateState(state: Int) {}
}
