/*
 * Reads and writes a 14-byte confirmation packet. parse checks the length after the base parse,
 * decodes offsets 2 to 11 through Bits, maps the device number via DeviceHelper, and then copies
 * the values into the fields. data() writes them back in the same order between headerData() and
 * footerData().
 */
package com.telderen.packets.custom

import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits

import java.util.InvalidPropertiesFormatException

import unsigned.Ubyte
import unsigned.Ushort

class ConfirmationPacket() : Packet() {
    override var header: String = HEADER
    override val type = PacketType.confirmation
    override var crc: Ushort = Ushort(0)

    var deviceType = DeviceType.notRecognized
    var reportAttempt: Ubyte = Ubyte(0)
    var crcID: Ushort = Ushort(0)
    var modeParam: Ushort = Ushort(0)
    var nodeMode: Ubyte = Ubyte(0)
    var command: Ubyte = Ubyte(0)
    var commandParam: Ushort = Ushort(0)

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        // The base parse runs before the length check, so it sees input of any size.
        super.parse(data)
        // An unknown device number leaves deviceType unchanged.
        if (data.count() != 14) throw InvalidPropertiesFormatException("Invalid format")

        // Offsets 2 to 11 hold the payload, and bytes 0–1 and 12–13 are not read here.
        val deviceTypeNumber = Bits.getUbyte(data, 2)
        val reportAttempt = Bits.getUbyte(data, 3)
        val crcID = Bits.getUshort(data, 4)
        val modeParam = Bits.getUshort(data, 6)
        val nodeMode = Bits.getUbyte(data, 8)
        val command = Bits.getUbyte(data, 9)
        val commandParam = Bits.getUshort(data, 10)

        // deviceType is set before the null check below, so a parse that then throws can still
        // change it while the other fields keep their earlier values.
        if (deviceTypeNumber != null) {
            DeviceHelper.dictionary[deviceTypeNumber]?.let { value ->
                this.deviceType = value
            }
        }

        if (reportAttempt == null || crcID == null || modeParam == null || nodeMode == null || command == null || commandParam == null) {
            throw InvalidPropertiesFormatException("Invalid format")
        }

        this.reportAttempt = reportAttempt
        this.crcID = crcID
        this.modeParam = modeParam
        this.nodeMode = nodeMode
        this.command = command
        this.commandParam = commandParam

    }

    override fun data(): ByteArray {
        val bytes = mutableListOf<Byte>()

        bytes.addAll(headerData().toList())
        bytes.add(deviceType.deviceNumber.toByte())
        bytes.add(reportAttempt.toByte())
        bytes.addAll(Bits.ushortToByteArray(crcID).toList())
        bytes.addAll(Bits.ushortToByteArray(modeParam).toList())
        bytes.add(nodeMode.toByte())
        bytes.add(command.toByte())
        bytes.addAll(Bits.ushortToByteArray(commandParam).toList())
        // The footer is derived from every byte already in the list, so it must be appended last.
        bytes.addAll(footerData(bytes.toByteArray()).toList())

        return bytes.toByteArray()
    }
}
