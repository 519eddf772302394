/*
 * Encodes and decodes a 24-byte frame that carries up to 18 one-byte sensor IDs at offsets 2 to
 * 19, followed by two reserved bytes. data() rebuilds the same layout between headerData() and a
 * footer computed over the bytes before it.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Ushort

class SensorConfigPacket: Packet {
    override val type = PacketType.sensorConfig
    override var header = HEADER
    override var crc = Ushort(0)
    /**
     * 18 is only the starting capacity; the list begins empty.
     */
    var sensorIdArray = ArrayList<Ubyte>(18)
    var reserved2 = Ubyte(0)
    var reserved1 = Ubyte(0)

    constructor() {}

    constructor(data: ByteArray): this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        if (data.size != 24){
            throw InvalidPropertiesFormatException("Invalid format")
        }

        sensorIdArray = ArrayList(Bits.subByteArray(data, 2, 18).map { Ubyte(it) })

        reserved2 = Bits.getUbyte(data, 20)!!
        reserved1 = Bits.getUbyte(data, 21)!!
    }

    override fun data(): ByteArray {

        val buffer = mutableListOf<Byte>()

        // get header packets
        val header: ByteArray = headerData()

        // arrange data
        buffer += header.toList()
        var i = 0
        // Always emits exactly 18 ID bytes: with 5 IDs, 13 zero bytes follow, and IDs past index
        // 17 are dropped.
        while (i < 18) {
            if (i < sensorIdArray.size) {
                buffer += sensorIdArray[i].toByte()
            } else {
                buffer += 0.toByte()
            }
            i += 1
        }

        // reserved2 comes before reserved1, matching offsets 20 and 21 in parse.
        buffer += reserved2.toByte()
        buffer += reserved1.toByte()

        // assemble footer packets
        buffer += footerData(buffer.toByteArray()).toList()

        return buffer.toByteArray()
    }
}
