/*
 * Converts an irrigation command to and from a fixed 12-byte array. parse passes the array to the
 * Packet base first, checks its length, then reads six fields starting at offset 2. data() writes
 * the same fields in the same order after headerData(), then appends footerData() computed over
 * everything before it. Field order must therefore stay identical in both methods.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Ushort

class IrrigationCommandPacket : Packet {
    override var header = HEADER
    override val type = PacketType.irrigationCommand
    override var crc: Ushort = Ushort(0)

    var commandID: Ushort = Ushort(0)
    var outputChannel: Ubyte = Ubyte(0)
    var irrigationTag: Ubyte = Ubyte(0)
    var timeOn: Ushort = Ushort(0)
    var timeBetween: Ubyte = Ubyte(0)
    var numPulses: Ubyte = Ubyte(0)

    constructor() : super()
    /**
     * Parses immediately, so a malformed array makes this constructor throw.
     */
    constructor(data: ByteArray) : super() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        // The fields end at index 9, which leaves indices 10 and 11 unread here. This check runs
        // only after super.parse has seen the array.
        if (data.size != 12) throw InvalidPropertiesFormatException("Invalid format");
        commandID = Bits.getUshort(data, 2)!!
        outputChannel = Bits.getUbyte(data, 4)!!
        irrigationTag = Bits.getUbyte(data, 5)!!
        timeOn = Bits.getUshort(data, 6)!!
        timeBetween = Bits.getUbyte(data, 8)!!
        numPulses = Bits.getUbyte(data, 9)!!
    }

    override fun data(): ByteArray {
        val bytes = mutableListOf<Byte>()
        bytes.addAll(headerData().toList())
        bytes.addAll(Bits.ushortToByteArray(commandID).toList())
        bytes.add(outputChannel.toByte())
        bytes.add(irrigationTag.toByte())
        bytes.addAll(Bits.ushortToByteArray(timeOn).toList())
        bytes.add(timeBetween.toByte())
        bytes.add(numPulses.toByte())
        bytes.addAll(footerData(bytes.toByteArray()).toList())
        return bytes.toByteArray()
    }

}
