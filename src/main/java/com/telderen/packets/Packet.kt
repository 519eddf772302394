/*
 * Reads and writes packet framing. A packet starts with a one-character "|" header, then a
 * one-character type code, then an eight-byte serial at offsets 2 to 9, and ends with a two-byte
 * CRC. Subclasses supply the body through data(). On the read side, parse sets header and crc. On
 * the write side, headerData and footerData wrap that body.
 */
package com.telderen.packets

import com.telderen.packets.utils.Bits
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

abstract class Packet {
    companion object {
        val HEADER: String = "|"
    }

    abstract var header: String
    abstract var crc: Ushort
    abstract val type: PacketType

    abstract fun data(): ByteArray

    /**
     * The input must hold at least one byte for the header and two for the CRC. The CRC is stored
     * as read from the last two bytes, not compared with a computed value.
     */
    @Throws
    open fun parse(data: ByteArray) {
        // check to make sure we can accept the header
        header = getHeader(data)
        val rawCrc = Bits.getUshort(data, data.size - 2)
        crc = rawCrc ?: throw InvalidPropertiesFormatException("Invalid Checksum")
    }

    @Throws
    fun getHeader(data: ByteArray): String {
        val header = String(data.copyOfRange(0, 1))
        if (header != HEADER) {
            throw InvalidPropertiesFormatException("Header not found")
        }
        return header
    }

    @Throws
    fun getPacketType(data: ByteArray): PacketType {
        // Decodes the single byte at index 1 and looks it up. Any code missing from
        // PacketTypeHelper.dictionary, including notRecognized's empty code, throws.
        val type = String(data.copyOfRange(1, 2))
        if (type.toCharArray().size > 1 || type.isEmpty()) {
            throw InvalidPropertiesFormatException("Incorrect type")
        }
        return PacketTypeHelper.dictionary[type] ?: throw InvalidPropertiesFormatException("Incorrect type")
    }

    fun getDeviceSN(data: ByteArray): String {
        return String(data.copyOfRange(2, 10))
    }

    fun headerData(): ByteArray {
        // For example, a ping yields the ASCII bytes "|p". notRecognized yields only "|".
        return (header + type.rawValue).toByteArray(Charsets.US_ASCII)
    }

    /**
     * The CRC is computed over dataUpToCRC only while crc is zero, and the result is cached in
     * crc, so later calls reuse it.
     */
    fun footerData(dataUpToCRC: ByteArray): ByteArray {
        val footerData = ByteArray(2)
        // a zero CRC means it has not been set yet, so compute it from the data
        if(crc == Ushort(0)) {
            crc = Bits.crc16(dataUpToCRC)
        }
        val rawCrc = Bits.ushortToByteArray(crc)
        footerData[0] = rawCrc[0]
        footerData[1] = rawCrc[1]
        return footerData
    }
}
