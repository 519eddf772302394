/*
 * Handles a 10-byte ping frame made of a four-character payload, a forward byte, and a device
 * number mapped to a DeviceType through DeviceHelper.dictionary. parse reads only the forward byte
 * and the device number. data always writes the fixed payload, then both bytes, then a footer over
 * everything before it.
 */
package com.telderen.packets.custom

import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits.Companion.getUbyte
import com.telderen.packets.utils.Bits.Companion.stringWithNullCharacters
import java.util.InvalidPropertiesFormatException
import kotlin.text.Charsets
import unsigned.Ubyte
import unsigned.Ushort

class PingPacket() : Packet() {

    override var header: String = HEADER
    override val type: PacketType = PacketType.ping
    override var crc: Ushort = Ushort(0)

    val payload: String = "PING"
    var forward = Ubyte(0)
    var deviceType = DeviceType.notRecognized

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        if (data.size != 10) //Header: 2. Data: 6. Footer: 2
            throw InvalidPropertiesFormatException("Invalid format")

        // Bytes 2 to 5 hold the payload and are not read. forward is byte 6 and the device number
        // is byte 7.
        forward = getUbyte(data, 6)!!
        val deviceNumber = getUbyte(data, 7)!!
        // an unknown device number keeps the current device type
        if(DeviceHelper.dictionary[deviceNumber] != null) deviceType = DeviceHelper.dictionary[deviceNumber]!!
    }

    override fun data(): ByteArray {
        val dataList = mutableListOf<Byte>()
        with(dataList) {
            addAll(headerData().toList())

            // US-ASCII at width 4 keeps the payload to four bytes, so forward lands at offset 6 as
            // parse expects.
            addAll(stringWithNullCharacters(payload, 4).toByteArray(Charsets.US_ASCII).toList())

            add(forward.toByte())
            add(deviceType.deviceNumber.toByte())

            addAll(footerData(dataList.toByteArray()).toList())
        }
        return dataList.toByteArray()
    }

}
