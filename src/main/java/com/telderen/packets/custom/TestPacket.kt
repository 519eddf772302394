/*
 * Converts a fixed-length test packet between its byte form and typed fields. The byte constructor
 * calls parse, which lets the base Packet parse first, then checks that the array is 32 bytes long
 * and reads each field from a fixed offset. data() writes the same fields in offset order between
 * headerData and footerData, so the two methods must keep matching layouts.
 */
package com.telderen.packets.custom

import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ubyte
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class TestPacket : Packet {
    constructor()
    constructor(data: ByteArray) : this() {
        parse(data)
    }
    override var header: String = HEADER
    override val type: PacketType = PacketType.test
    override var crc: Ushort = Ushort(0x0000)
    var respondantSN: String = ""
    var baseSN: String = ""
    var crcID: Ushort = Ushort(0x0000)
    val payload: String = "TEST"
    var rssi: Ubyte = Ubyte(0x00)
    var reportAttempt : Ubyte = Ubyte(0x00)
    var deviceType: DeviceType = DeviceType.notRecognized
    var trait: Ubyte = Ubyte(0x00)
    var rpl: Ubyte = Ubyte(0x00)
    var cdVer: Ubyte = Ubyte(0x00)
    override fun parse(data: ByteArray) {
        super.parse(data)
        // The length check runs after super.parse, so base parsing still happens on input of the
        // wrong length.
        if (data.size != 32) throw InvalidPropertiesFormatException("Invalid format")
        // copyOfRange excludes its end index, so the serials come from bytes 2 to 9 and 10 to 17.
        this.respondantSN = String(data.copyOfRange(2, 10))
        this.baseSN = String(data.copyOfRange(10,18))
        this.crcID = Bits.getUshort(data, 18)!!
        // bytes 20..23 hold the payload and are not read back
        val devNumber = Bits.getUbyte(data, 26)!!
        this.rssi = Bits.getUbyte(data, 24)!!
        this.reportAttempt = Bits.getUbyte(data, 25)!!
        this.trait = Bits.getUbyte(data, 27)!!
        this.rpl = Bits.getUbyte(data, 28)!!
        this.cdVer = Bits.getUbyte(data, 29)!!
        // An unknown device number leaves deviceType at notRecognized instead of failing.
        if (DeviceHelper.dictionary[devNumber] != null) this.deviceType = DeviceHelper.dictionary[devNumber]!!
    }

    override fun data(): ByteArray {
        val data = mutableListOf<Byte>()
        val headerData = headerData()
        // Each string is given its fixed width (8, 8 and 4) so the written offsets line up with
        // the ones parse reads.
        val respondantData = Bits.stringWithNullCharacters(respondantSN, 8).toByteArray(Charsets.US_ASCII)
        val baseData = Bits.stringWithNullCharacters(baseSN, 8).toByteArray(Charsets.US_ASCII)
        val payloadData = Bits.stringWithNullCharacters(payload, 4).toByteArray(Charsets.US_ASCII)
        data.addAll(headerData.toList())
        data.addAll(respondantData.toList())
        data.addAll(baseData.toList())
        data.addAll(Bits.ushortToByteArray(crcID).toList())
        data.addAll(payloadData.toList())
        data.add(rssi.toByte())
        data.add(reportAttempt.toByte())
        data.add(deviceType.deviceNumber.toByte())
        data.add(trait.toByte())
        data.add(rpl.toByte())
        data.add(cdVer.toByte())
        // The footer is built from every byte written before it, so it has to be appended last.
        data.addAll(footerData(data.toByteArray()).toList())
        return data.toByteArray()
    }
}
