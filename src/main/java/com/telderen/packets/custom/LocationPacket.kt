/*
 * Converts a position fix to and from a fixed 26-byte array. The layout is three signed 4-byte
 * values, two unsigned 4-byte values and two single bytes. parse reads them from offset 2, and
 * data() writes them in the same order. A new field needs matching offsets in both methods and a
 * larger length in the check.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

class LocationPacket : Packet {
    override var header = HEADER
    override val type = PacketType.location
    override var crc: Ushort = Ushort(0)

    var latitude: Int = 0
    var longitude: Int = 0
    var altitude: Int = 0
    var horizontalAccuracy: Uint = Uint(0)
    var fixTimeStamp: Uint = Uint(0)
    var gpsFixStatus: Ubyte = Ubyte(0)
    var satelliteVehicles: Ubyte = Ubyte(0)

    constructor() : super()
    constructor(data: ByteArray) : super() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        // The fields span indices 2 to 23 (3×4 + 2×4 + 2 = 22 bytes), which leaves 24 and 25
        // unread here.
        if (data.size != 26) throw InvalidPropertiesFormatException("Invalid format");

        // The !! turns a null result from Bits into a NullPointerException rather than leaving a
        // field unset.
        latitude = Bits.getInt(data, 2)!!
        longitude = Bits.getInt(data, 6)!!
        altitude = Bits.getInt(data, 10)!!
        horizontalAccuracy = Bits.getUint(data, 14)!!
        fixTimeStamp = Bits.getUint(data, 18)!!
        gpsFixStatus = Bits.getUbyte(data, 22)!!
        satelliteVehicles = Bits.getUbyte(data, 23)!!
    }

    override fun data(): ByteArray {
        val bytes = mutableListOf<Byte>()
        bytes.addAll(headerData().toList())

        bytes.addAll(Bits.intToByteArray(latitude).toList())
        bytes.addAll(Bits.intToByteArray(longitude).toList())
        bytes.addAll(Bits.intToByteArray(altitude).toList())
        bytes.addAll(Bits.uintToByteArray(horizontalAccuracy).toList())
        bytes.addAll(Bits.uintToByteArray(fixTimeStamp).toList())
        bytes.add(gpsFixStatus.toByte())
        bytes.add(satelliteVehicles.toByte())

        bytes.addAll(footerData(bytes.toByteArray()).toList())
        return bytes.toByteArray()
    }

}
