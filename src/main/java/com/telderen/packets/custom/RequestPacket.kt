/*
 * Reads and writes a fixed 18-byte request frame. parse checks the length, then reads a device
 * number, a one-character type code, two 16-bit parameters and an 8-byte serial from fixed offsets
 * starting at 2. It maps the two codes to enums through lookup dictionaries. data() writes the
 * same fields in the same order after headerData() and ends with footerData() computed over
 * everything before it.
 */
package com.telderen.packets.custom

import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.PacketTypeHelper
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Ushort

class RequestPacket: Packet {
    override val type = PacketType.request
    override var header = HEADER
    override var crc = Ushort(0)
    var deviceType: DeviceType = DeviceType.notRecognized
    var packetType: PacketType = PacketType.asciiCommand
    var param1 = Ushort(0)
    var param2 = Ushort(0)
    var dependentSN: String = ""

    constructor() {}

    constructor(data: ByteArray): this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        // Offsets 2 to 15 hold the fields; bytes 16 and 17 are not read here.
        if (data.size != 18){
            throw InvalidPropertiesFormatException("Invalid format")
        }

        val deviceNumber: Ubyte = Bits.getUbyte(data, 2)!!
        val typeCode = String(data.copyOfRange(3, 4))
        param1 = Bits.getUshort(data, 4)!!
        param2 = Bits.getUshort(data, 6)!!
        dependentSN = String(data.copyOfRange(8, 16))


        // check dictionary for known device type
        DeviceHelper.dictionary[deviceNumber]?.let {
            deviceType = it
        }

        // check dictionary for known packet type
        PacketTypeHelper.dictionary[typeCode]?.let {
            packetType = it
        }
    }

    override fun data(): ByteArray {
        val buffer = mutableListOf<Byte>()

        // get header packets
        val header: ByteArray = headerData()

        // convert string values to byte arrays
        val byPacketType = Bits.stringWithNullCharacters(packetType.rawValue, 1).toByteArray(Charsets.US_ASCII)
        val byDependentSN = Bits.stringWithNullCharacters(dependentSN, 8).toByteArray(Charsets.US_ASCII)

        // arrange data
        buffer += header.toList()
        buffer += deviceType.deviceNumber.toByte()
        buffer += byPacketType.toList()
        buffer += Bits.ushortToByteArray(param1).toList()
        buffer += Bits.ushortToByteArray(param2).toList()
        buffer += byDependentSN.toList()

        // assemble footer packets
        buffer += footerData(buffer.toByteArray()).toList()

        return buffer.toByteArray()
    }
}
