/*
 * Maps a fixed 20-byte radio packet to typed fields and back. parse lets the base Packet handle
 * its part of the bytes, then reads module type, power, channel and padding as single bytes at
 * offsets 2 to 5, and three four-byte values at offsets 6, 10 and 14. data writes the same fields
 * in the same order between headerData and footerData, so parse and data must change together.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.RadioHelper
import com.telderen.packets.RadioModuleType
import com.telderen.packets.utils.Bits
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class RadioPacket: Packet {

    override var header: String = HEADER
    override val type: PacketType get() = PacketType.radio
    override var crc: Ushort = Ushort(0)

    var moduleType: RadioModuleType = RadioModuleType.notRecognized
    var power: Ubyte = Ubyte(0)
    var channel: Ubyte = Ubyte(0)
    var padding: Ubyte = Ubyte(0)
    var maskLow: Uint = Uint(0)
    var maskHigh: Uint = Uint(0)
    var radioFirmwareVersion: Uint = Uint(0)

    constructor() {
    }

    constructor(data: ByteArray) {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        // Only exactly 20 bytes are accepted: 18 bytes up to offset 17, plus 2 trailing bytes.
        if (data.size != 20) {
            throw InvalidPropertiesFormatException("Invalid format")
        }

        val modType = Bits.getUbyte(data,2)
        power = Bits.getUbyte(data, 3)!!
        channel = Bits.getUbyte(data, 4)!!
        padding = Bits.getUbyte(data, 5)!!
        maskLow = Bits.getUint(data, 6)!!
        maskHigh = Bits.getUint(data, 10)!!
        radioFirmwareVersion = Bits.getUint(data, 14)!!

        // A null or unknown module code leaves moduleType unchanged, notRecognized on a fresh
        // packet. The return exits parse, but this is the last step, so every other field is
        // already set.
        modType?.let {
            if (RadioHelper.dictionary.get(it) == null) return
            moduleType = RadioHelper.dictionary.get(it)!!
        }
    }

    override fun data(): ByteArray {
        val data = mutableListOf<Byte>()
        data.addAll(headerData().toList())
        data.add(moduleType.rawValue.byteValue())
        data.add(power.byteValue())
        data.add(channel.byteValue())
        data.add(padding.byteValue())

        data.addAll(Bits.uintToByteArray(maskLow).toList())
        data.addAll(Bits.uintToByteArray(maskHigh).toList())

        data.addAll(Bits.uintToByteArray(radioFirmwareVersion).toList())

        data.addAll(footerData(data.toByteArray()).toList())
        return data.toByteArray()
    }

}
