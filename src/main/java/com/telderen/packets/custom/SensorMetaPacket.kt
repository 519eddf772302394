/*
 * Handles a 28-byte sensor description frame. parse reads the port, ID, a 13-byte serial, status,
 * a 16-bit version and value, and a 32-bit meta word from offsets 2 through 25, leaving bytes 26
 * and 27 unread. data() writes those fields back in the same order, giving the serial the same
 * 13-byte width, then appends the footer built from the bytes before it.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

class SensorMetaPacket: Packet {
    override val type = PacketType.sensorMeta
    override var header = HEADER
    override var crc = Ushort(0)
    var portNumber = Ubyte(0)
    var sensorID = Ubyte(0)
    var sensorSN = ""
    var status = Ubyte(0)
    var sensorVersion = Ushort(0)
    var sensorValue = Ushort(0)
    var sensorMeta = Uint(0)

    constructor() {}

    constructor(data: ByteArray): this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        if (data.size != 28){
            throw InvalidPropertiesFormatException("Invalid format")
        }

        portNumber = Bits.getUbyte(data, 2)!!
        sensorID = Bits.getUbyte(data, 3)!!
        // copyOfRange(4, 17) spans 13 bytes, the same width data() writes for sensorSN.
        sensorSN = String(data.copyOfRange(4, 17))

        status = Bits.getUbyte(data, 17)!!
        sensorVersion = Bits.getUshort(data, 18)!!
        sensorValue = Bits.getUshort(data, 20)!!
        // Reads four bytes, offsets 22 to 25.
        sensorMeta = Bits.getUint(data, 22)!!
    }

    override fun data(): ByteArray {
        val buffer = mutableListOf<Byte>()

        // get header packets
        val header: ByteArray = headerData()

        // convert string values to byte arrays
        val bySensorSN = Bits.stringWithNullCharacters(sensorSN, 13).toByteArray(Charsets.US_ASCII)

        // arrange data
        buffer += header.toList()
        buffer += portNumber.toByte()
        buffer += sensorID.toByte()
        buffer += bySensorSN.toList()
        buffer += status.toByte()
        buffer += Bits.ushortToByteArray(sensorVersion).toList()
        buffer += Bits.ushortToByteArray(sensorValue).toList()
        buffer += Bits.uintToByteArray(sensorMeta).toList()

        // assemble footer packets
        buffer += footerData(buffer.toByteArray()).toList()

        return buffer.toByteArray()
    }
}
