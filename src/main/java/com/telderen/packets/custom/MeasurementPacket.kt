/*
 * Converts a measurement schedule to and from a fixed 8-byte array. It holds a 2-byte interval at
 * offset 2 and single bytes at offsets 4 and 5. data() appends footerData() after these fields.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Ushort

class MeasurementPacket : Packet {
    override var header = HEADER
    override val type = PacketType.measurement
    override var crc: Ushort = Ushort(0)

    var interval: Ushort = Ushort(0)
    var timeSlot: Ubyte = Ubyte(0)
    /**
     * Parsed and written back as it is, so a parse followed by data() preserves whatever this byte
     * held.
     */
    var reserved: Ubyte = Ubyte(0)

    constructor() : super()
    constructor(data: ByteArray) : super() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        // Reads end at index 5, which leaves indices 6 and 7 unread here.
        if (data.size != 8) throw InvalidPropertiesFormatException("Invalid format");

        interval = Bits.getUshort(data, 2)!!
        timeSlot = Bits.getUbyte(data, 4)!!
        reserved = Bits.getUbyte(data, 5)!!
    }

    override fun data(): ByteArray {
        val bytes = mutableListOf<Byte>()
        bytes.addAll(headerData().toList())
        bytes.addAll(Bits.ushortToByteArray(interval).toList())
        bytes.add(timeSlot.toByte())
        bytes.add(reserved.toByte())
        bytes.addAll(footerData(bytes.toByteArray()).toList())

        return bytes.toByteArray()
    }

}
