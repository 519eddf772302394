/*
 * Converts a fixed 78-byte metadata frame to and from a device name, a site name and seventeen
 * signed 16-bit elevations. The byte-array constructor fills every field through parse. data
 * rebuilds the frame in the same order: header bytes, the two fixed-width names, the elevations,
 * and finally a footer built from everything before it. Both directions share one layout, so an
 * offset changed in parse needs the matching width or order changed in data.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits.Companion.getShort
import com.telderen.packets.utils.Bits.Companion.shortToByteArray
import com.telderen.packets.utils.Bits.Companion.stringWithNullCharacters
import java.util.InvalidPropertiesFormatException
import unsigned.Ushort

class MetadataPacket() : Packet() {

    override var header: String = HEADER
    override val type: PacketType = PacketType.metadata
    override var crc: Ushort = Ushort(0)

    var deviceName: String = ""
    var siteName: String = ""

    var nodeElevation: Short = 0
    var sensorElevation1: Short = 0
    var sensorElevation2: Short = 0
    var sensorElevation3: Short = 0
    var sensorElevation4: Short = 0
    var sensorElevation5: Short = 0
    var sensorElevation6: Short = 0
    var sensorElevation7: Short = 0
    var sensorElevation8: Short = 0
    var sensorElevation9: Short = 0
    var sensorElevation10: Short = 0
    var sensorElevation11: Short = 0
    var sensorElevation12: Short = 0
    var sensorElevation13: Short = 0
    var sensorElevation14: Short = 0
    var sensorElevation15: Short = 0
    var sensorElevation16: Short = 0

    /**
     * Any exception from parse propagates, so bad bytes never yield a constructed packet.
     */
    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        // The base class sees the bytes before the length check below, so it runs on input of any
        // size.
        super.parse(data)

        if (data.size != 78) //Header: 2. Data: 74. Footer: 2
            throw InvalidPropertiesFormatException("Invalid format")

        // Bytes 2 to 19 and 20 to 41 are decoded as they are, with the platform default charset,
        // so any padding bytes remain in the strings.
        deviceName = String(data.copyOfRange(2, 20))
        siteName = String(data.copyOfRange(20, 42))

        // Elevations are read two bytes at a time from offset 42. Sensor n starts at 42 + 2n, so
        // sensor 16 reads bytes 74 and 75 and the footer takes 76 and 77. A null from getShort
        // throws NullPointerException via !!.
        nodeElevation = getShort(data, 42)!!
        sensorElevation1 = getShort(data, 44)!!
        sensorElevation2 = getShort(data, 46)!!
        sensorElevation3 = getShort(data, 48)!!
        sensorElevation4 = getShort(data, 50)!!
        sensorElevation5 = getShort(data, 52)!!
        sensorElevation6 = getShort(data, 54)!!
        sensorElevation7 = getShort(data, 56)!!
        sensorElevation8 = getShort(data, 58)!!
        sensorElevation9 = getShort(data, 60)!!
        sensorElevation10 = getShort(data, 62)!!
        sensorElevation11 = getShort(data, 64)!!
        sensorElevation12 = getShort(data, 66)!!
        sensorElevation13 = getShort(data, 68)!!
        sensorElevation14 = getShort(data, 70)!!
        sensorElevation15 = getShort(data, 72)!!
        sensorElevation16 = getShort(data, 74)!!
    }

    override fun data(): ByteArray {
        val dataList = mutableListOf<Byte>()
        with(dataList) {
            addAll(headerData().toList())

            // The widths 18 and 22 must match the ranges parse reads, or every later offset
            // shifts.
            addAll(stringWithNullCharacters(deviceName, 18).toByteArray().toList())
            addAll(stringWithNullCharacters(siteName, 22).toByteArray().toList())

            addAll(shortToByteArray(nodeElevation).toList())
            addAll(shortToByteArray(sensorElevation1).toList())
            addAll(shortToByteArray(sensorElevation2).toList())
            addAll(shortToByteArray(sensorElevation3).toList())
            addAll(shortToByteArray(sensorElevation4).toList())
            addAll(shortToByteArray(sensorElevation5).toList())
            addAll(shortToByteArray(sensorElevation6).toList())
            addAll(shortToByteArray(sensorElevation7).toList())
            addAll(shortToByteArray(sensorElevation8).toList())
            addAll(shortToByteArray(sensorElevation9).toList())
            addAll(shortToByteArray(sensorElevation10).toList())
            addAll(shortToByteArray(sensorElevation11).toList())
            addAll(shortToByteArray(sensorElevation12).toList())
            addAll(shortToByteArray(sensorElevation13).toList())
            addAll(shortToByteArray(sensorElevation14).toList())
            addAll(shortToByteArray(sensorElevation15).toList())
            addAll(shortToByteArray(sensorElevation16).toList())

            // footerData receives all bytes appended so far, so this must stay the last addition.
            addAll(footerData(dataList.toByteArray()).toList())
        }
        return dataList.toByteArray()
    }

    companion object {
        /**
         * Equals Short.MAX_VALUE, the largest value an elevation field can carry.
         */
        val noElevation: Short = 32767.toShort()
    }


}
