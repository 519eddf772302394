/*
 * Converts a location record with two text fields and two 2-byte numbers to and from a fixed
 * 34-byte array. parse takes the text as raw 8- and 18-byte slices. data() writes it back padded
 * to those same widths in US-ASCII, then appends footerData() computed over all preceding bytes.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ushort

class LocationGroSensPacket : Packet {
    override var header = HEADER
    override val type = PacketType.locationGroSens
    override var crc: Ushort = Ushort(0)

    var dependentSN: String = ""
    var section: String = ""
    var row: Ushort = Ushort(0)
    var offset: Ushort = Ushort(0)

    constructor() : super()
    constructor(data: ByteArray) : super() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.size != 34) throw InvalidPropertiesFormatException("Invalid format");
        // Bytes 2–9 and 10–27 are decoded with the platform default charset, and any padding bytes
        // remain in the resulting string.
        dependentSN = String(data.copyOfRange(2, 10))
        section = String(data.copyOfRange(10, 28))
        row = Bits.getUshort(data, 28)!!
        offset = Bits.getUshort(data, 30)!!
    }

    override fun data(): ByteArray {
        val bytes = mutableListOf<Byte>()

        bytes.addAll(headerData().toList())
        // The widths 8 and 18 must equal the slice lengths parse reads, or row and offset shift
        // out of place.
        bytes.addAll(Bits.stringWithNullCharacters(dependentSN, 8).toByteArray(charset = Charsets.US_ASCII).toList())
        bytes.addAll(Bits.stringWithNullCharacters(section, 18).toByteArray(charset = Charsets.US_ASCII).toList())
        bytes.addAll(Bits.ushortToByteArray(row).toList())
        bytes.addAll(Bits.ushortToByteArray(offset).toList())

        // This must come last, because footerData receives every byte added before it.
        bytes.addAll(footerData(bytes.toByteArray()).toList())
        return bytes.toByteArray()
    }

}
