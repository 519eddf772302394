/*
 * Converts an 18-byte network frame to and from three 32-bit values, named address, mask and
 * gateway, plus two single bytes. parse reads them at fixed offsets after the header. data writes
 * them back in the same order, then appends a footer computed from the preceding bytes.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits.Companion.getUbyte
import com.telderen.packets.utils.Bits.Companion.getUint
import com.telderen.packets.utils.Bits.Companion.uintToByteArray
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

class NetworkPacket() : Packet() {

    override var header: String = HEADER
    override val type: PacketType = PacketType.network
    override var crc: Ushort = Ushort(0)

    var ipAddress: Uint = Uint(0)
    var ipMask: Uint = Uint(0)
    var ipGw: Uint = Uint(0)
    var ipSource = Ubyte(0)
    var reserved = Ubyte(0)

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        if (data.size != 18) //Header: 2. Data: 14. Footer: 2
            throw InvalidPropertiesFormatException("Invalid format")

        // The Uint fields start at offsets 2, 6 and 10, four bytes apart. The two byte fields sit
        // at 14 and 15, just before the two footer bytes.
        ipAddress = getUint(data, 2)!!
        ipMask = getUint(data, 6)!!
        ipGw = getUint(data, 10)!!
        ipSource = getUbyte(data, 14)!!
        reserved = getUbyte(data, 15)!!
    }

    override fun data(): ByteArray {
        val dataList = mutableListOf<Byte>()
        with(dataList) {
            addAll(headerData().toList())

            addAll(uintToByteArray(ipAddress).toList())
            addAll(uintToByteArray(ipMask).toList())
            addAll(uintToByteArray(ipGw).toList())
            // Each one-byte field adds exactly one byte, which keeps the frame at 18 bytes.
            add(ipSource.toByte())
            add(reserved.toByte())

            addAll(footerData(dataList.toByteArray()).toList())
        }
        return dataList.toByteArray()
    }

}
