/*
 * Maps a 48-byte failsafe configuration packet to typed fields and back. parse checks the length,
 * passes the bytes to the base Packet, then reads fields at fixed offsets 2 to 45. data() writes
 * the same fields in the same order after the base header and ends with a footer computed over all
 * bytes before it, so the two methods must keep one layout.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ubyte
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class FailsafeConfigurationPacket: Packet {
    override var header: String = Companion.HEADER
    override val type = PacketType.failsafeConfiguration
    override var crc = Ushort(0)
    var outputChannel: Ubyte = Ubyte(0)
    var exclusive: Ubyte = Ubyte(0)
    /**
     * This fills offsets 4 to 39, and data() writes it as it is, so any length other than 36 moves
     * timeOn and later fields and breaks the 48-byte size that parse requires.
     */
    var schedule = ByteArray(36)
    var timeOn: Ushort = Ushort(0)
    var timeBetween: Ubyte = Ubyte(0)
    var numPulses: Ubyte = Ubyte(0)
    var timeOut: Ushort = Ushort(0)

    constructor() : super()

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        // The fields cover 2 + 1 + 1 + 36 + 2 + 1 + 1 + 2 = 46 bytes from the start, which leaves
        // two trailing bytes that this method does not read.
        if (data.size != 48) {
            throw InvalidPropertiesFormatException("Invalid format")
        }
        // Each !! throws a NullPointerException if Bits returns null for that offset.
        outputChannel = Bits.getUbyte(data, 2)!!
        exclusive = Bits.getUbyte(data, 3)!!
        schedule = Bits.subByteArray(data, 4, 36)
        timeOn = Bits.getUshort(data, 40)!!
        timeBetween = Bits.getUbyte(data, 42)!!
        numPulses = Bits.getUbyte(data, 43)!!
        timeOut = Bits.getUshort(data, 44)!!
    }

    override fun data(): ByteArray {
        val dataArray = mutableListOf<Byte>()
        val dataHeader = headerData()
        dataArray.addAll(dataHeader.toList())
        dataArray.add(outputChannel.byteValue())
        dataArray.add(exclusive.byteValue())
        schedule.forEachIndexed { index, byte ->
            if (index < schedule.size) {
                dataArray.add(byte)
            } else {
                dataArray.add(0)
            }
        }
        dataArray.addAll(Bits.ushortToByteArray(timeOn).toList())
        dataArray.add(timeBetween.byteValue())
        dataArray.add(numPulses.byteValue())
        dataArray.addAll(Bits.ushortToByteArray(timeOut).toList())
        val dataFooter = footerData(dataArray.toByteArray())
        dataArray.addAll(dataFooter.toList())
        return dataArray.toByteArray()
    }
}
