/*
 * Parses and rebuilds a 22-byte frame with a length byte, a sensor ID and a run of float values
 * starting at offset 4. data() writes the length byte as stored rather than recomputing it from
 * sensorValues, so the caller must keep the two consistent.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Ushort

class SensorReadPacket : Packet {
    override val type = PacketType.sensorRead
    override var header = HEADER
    override var crc = Ushort(0)
    var length = Ubyte(0)
    var sensorID = Ubyte(0)
    var sensorValues: List<Float> = ArrayList<Float>(0)

    constructor() {}

    constructor(data: ByteArray): this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        if (data.size != 22){
            throw InvalidPropertiesFormatException("Invalid format")
        }

        length = Bits.getUbyte(data, 2)!!
        sensorID = Bits.getUbyte(data, 3)!!

        // The value bytes are the declared length minus 6; with length 22 that is 16 bytes at
        // offsets 4 to 19. The check rejects a length under 6 or over 22, which keeps the slice
        // before the last two bytes.
        val valueCount = length.toInt() - 6
        if (valueCount < 0 || 4 + valueCount > data.size - 2) {
            throw InvalidPropertiesFormatException("Invalid format")
        }

        sensorValues = Bits.toFloatList(Bits.subByteArray(data, 4, valueCount))
    }

    override fun data(): ByteArray {
        val buffer = mutableListOf<Byte>()

        // get header packets
        val header: ByteArray = headerData()

        // arrange data
        buffer += header.toList()
        buffer += length.toByte()
        buffer += sensorID.toByte()

        // convert each float value to bytes
        buffer += sensorValues.map {
            Bits.floatToByteArray(it).toList()
        }.flatten()

        // assemble footer packets
        buffer += footerData(buffer.toByteArray()).toList()

        return buffer.toByteArray()
    }
}
