/*
 * Describes a logger firmware file whose device type and version are read from its file name by
 * parse, along with a seconds limit that defaults to 300. type exposes the device number as
 * decimal text.
 */
package com.telderen.dataloggerutility.model

import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType
import com.telderen.sensors.VersionNumber

import java.io.File
import java.io.IOException

import unsigned.Ubyte

class LoggerFirmware : Firmware {
    override val file: File
    val deviceType: DeviceType
    override val version: VersionNumber
    override val maxSeconds: Int

    /// Logger firmware type is the device number
    override val type: String
        get() = deviceType.deviceNumber.toInt().toString()

    @Throws(IOException::class)
    constructor(file: File, maxSeconds: Int = 300) {
        this.file = file
        val fileName = file.name
        val result = LoggerFirmware.parse(fileName)
        this.deviceType = result.first
        this.version = result.second
        this.maxSeconds = maxSeconds
    }

    companion object {
        @Throws(IOException::class)
        fun parse(fileName: String): Pair<DeviceType, VersionNumber> {
            // For a name like 5.2.bin the parts are 5, 2 and bin: the first is the device number,
            // and only the second becomes the version.
            val components = fileName.split(".")
            if (components.size < 2) {
                return Pair(DeviceType.notRecognized, VersionNumber("0.0.0"))
            }
            val deviceNumberStr = components[0]
            val deviceNumber = Ubyte(deviceNumberStr)
            // A number missing from the dictionary yields notRecognized and version 0.0.0,
            // discarding the parsed version.
            val deviceType = DeviceHelper.dictionary[deviceNumber]
            val version = VersionNumber(components[1])
            if (deviceType != null) {
                return Pair(deviceType, version)
            } else {
                return Pair(DeviceType.notRecognized, VersionNumber("0.0.0"))
            }
        }
    }
}
