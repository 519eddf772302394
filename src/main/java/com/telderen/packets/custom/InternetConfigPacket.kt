/*
 * Holds a remote server name, a port and two reserved values in a 50-byte packet. parse reads a
 * 40-byte text field at offsets 2 to 41 and then three unsigned shorts at 42, 44 and 46. data()
 * writes the same fields in that order between the header and a footer computed over the preceding
 * bytes.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class InternetConfigPacket: Packet {
    override var header: String = Companion.HEADER
    override val type = PacketType.internetConfig
    override var crc = Ushort(0)
    var remoteServer = ""
    var portNumber = Ushort(0)
    var reservedLimit1 = Ushort(0)
    var reservedLimit2 = Ushort(0)

    constructor() : super()

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.size != 50) {
            throw InvalidPropertiesFormatException("Invalid format")
        }
        // All 40 bytes are decoded, so any null characters after the name stay in remoteServer.
        remoteServer = String(data.copyOfRange(2, 42), Charsets.UTF_8)
        portNumber = Bits.getUshort(data, 42)!!
        reservedLimit1 = Bits.getUshort(data, 44)!!
        reservedLimit2 = Bits.getUshort(data, 46)!!
    }

    override fun data(): ByteArray {
        val dataArray = mutableListOf<Byte>()
        val dataHeader = headerData()
        // The 50-byte layout depends on this call giving exactly 40 characters. US-ASCII encoding
        // turns characters outside ASCII into '?', unlike the UTF-8 decoding in parse.
        var remoteServerArray = Bits.stringWithNullCharacters(remoteServer, 40)
            .toByteArray(Charsets.US_ASCII)
        dataArray.addAll(dataHeader.toList())
        dataArray.addAll(remoteServerArray.toList())
        dataArray.addAll(Bits.ushortToByteArray(portNumber).toList())
        dataArray.addAll(Bits.ushortToByteArray(reservedLimit1).toList())
        dataArray.addAll(Bits.ushortToByteArray(reservedLimit2).toList())
        val dataFooter = footerData(dataArray.toByteArray())
        dataArray.addAll(dataFooter.toList())
        return dataArray.toByteArray()
    }
}
