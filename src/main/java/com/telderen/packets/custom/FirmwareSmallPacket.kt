/*
 * Carries one firmware fragment as a 70-byte packet, with the ID at offsets 2 and 3 and 64 payload
 * bytes from offset 4. parse reads these after the base Packet, and data() writes them between the
 * header and a footer computed over the bytes before it.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class FirmwareSmallPacket: Packet {
    override var header: String = Companion.HEADER
    override val type: PacketType = PacketType.firmwareSmall
    override var crc: Ushort = Ushort(0)
    var fragID: Ushort = Ushort(0)
    /**
     * This is written unchanged by data(), so a payload other than 64 bytes gives output whose
     * length differs from the 70 bytes parse demands.
     */
    var payload: ByteArray = ByteArray(64) // 64 bytes are the max size

    constructor() : super()

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        // 2 + 2 + 64 = 68 bytes are read, so the last two bytes are not read here.
        if (data.size != 70) {
            throw InvalidPropertiesFormatException("Invalid format")
        }
        fragID = Bits.getUshort(data, 2)!!
        payload = Bits.subByteArray(data, 4, 64)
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
