/*
 * Reads and writes a 14-byte extras packet of one-byte and two-byte settings at offsets 2 to 11.
 * parse and data() use the same order, and data() frames the settings with headerData() and
 * footerData().
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits

import java.util.InvalidPropertiesFormatException

import unsigned.Ubyte
import unsigned.Ushort

class ExtrasPacket() : Packet() {
    override var header: String = HEADER
    override val type: PacketType = PacketType.extras
    override var crc: Ushort = Ushort(0)

    var timeZone: Byte = 0
    var tFlag: Ubyte = Ubyte(0)
    var timeSource: Ubyte = Ubyte(0)
    var pnf: Ubyte = Ubyte(0)
    var bleControl: Ubyte = Ubyte(0)
    var battChemDetect: Ubyte = Ubyte(0)
    var gpsOnTime: Ushort = Ushort(0)
    var reserved2: Ushort = Ushort(0)

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.count() != 14) throw InvalidPropertiesFormatException("Invalid format")

        // timeZone is kept as a signed Byte, so it ranges from -128 to 127 and is written back
        // unchanged.
        timeZone = data[2]
        // A null from Bits makes !! throw NullPointerException rather than
        // InvalidPropertiesFormatException, and fields assigned before it keep their new values.
        tFlag = Bits.getUbyte(data, 3)!!
        timeSource = Bits.getUbyte(data, 4)!!
        pnf = Bits.getUbyte(data, 5)!!
        bleControl = Bits.getUbyte(data, 6)!!
        battChemDetect = Bits.getUbyte(data, 7)!!
        gpsOnTime = Bits.getUshort(data, 8)!!
        reserved2 = Bits.getUshort(data, 10)!!
    }

    override fun data(): ByteArray {
        val bytes = mutableListOf<Byte>()

        bytes.addAll(headerData().toList())
        bytes.add(timeZone)
        bytes.add(tFlag.toByte())
        bytes.add(timeSource.toByte())
        bytes.add(pnf.toByte())
        bytes.add(bleControl.toByte())
        bytes.add(battChemDetect.toByte())
        bytes.addAll(Bits.ushortToByteArray(gpsOnTime).toList())
        bytes.addAll(Bits.ushortToByteArray(reserved2).toList())
        // The footer is computed over all the bytes before it.
        bytes.addAll(footerData(bytes.toByteArray()).toList())

        return bytes.toByteArray()
    }
}
