/*
 * Carries one firmware fragment as a 134-byte packet, with a fragment ID at offsets 2 and 3 and
 * 128 payload bytes from offset 4. parse and data() share this layout, and data() ends the bytes
 * with a footer computed over the header, ID and payload.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class FirmwarePacket: Packet {
    override var header: String = Companion.HEADER
    override val type = PacketType.firmware
    override var crc = Ushort(0)
    var fragID: Ushort = Ushort(0)
    /**
     * data() writes the payload without padding or trimming it, so it must stay 128 bytes for the
     * output to reach the 134 bytes that parse accepts.
     */
    var payload = ByteArray(128) // 128 bytes are the max size

    constructor() : super()

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.size != 134) {
            throw InvalidPropertiesFormatException("Invalid format")
        }
        fragID = Bits.getUshort(data, 2)!!
        payload = Bits.subByteArray(data, 4, 128)
    }

    override fun data(): ByteArray {
        val dataArray = mutableListOf<Byte>()
        val dataHeader = headerData()
        dataArray.addAll(dataHeader.toList())
        dataArray.addAll(Bits.ushortToByteArray(fragID).toList())
        dataArray.addAll(payload.toList())
        val dataFooter = footerData(dataArray.toByteArray())
        dataArray.addAll(dataFooter.toList())
        return dataArray.toByteArray()
    }
}
