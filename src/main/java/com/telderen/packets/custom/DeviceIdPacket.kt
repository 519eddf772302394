/*
 * Reads and writes a 16-byte device identity packet made of an 8-byte serial at offsets 2 to 9, a
 * device number, a trait byte and a firmware version. parse fills the fields and derives the radio
 * and cellular flags from trait.
 */
package com.telderen.packets.custom

import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits

import java.util.InvalidPropertiesFormatException

import unsigned.Ubyte
import unsigned.Ushort

class DeviceIdPacket() : Packet() {
    override var header: String = HEADER
    override val type: PacketType = PacketType.deviceID
    override var crc: Ushort = Ushort(0)
    var serialNumber: String = ""
    var deviceType: DeviceType = DeviceType.notRecognized
    var trait: Ubyte = Ubyte(0)
    var firmwareVersion: Ushort = Ushort(0)
    var radioEnabled = false
    var cellularEnabled = false

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.count() != 16) throw InvalidPropertiesFormatException("Invalid format")

        val serialNumber = data.sliceArray(2..9)
        this.serialNumber = String(serialNumber)
        val deviceTypeNumber = Bits.getUbyte(data, 10)
        val trait = Bits.getUbyte(data, 11)
        val firmwareVersion = Bits.getUshort(data, 12)

        if (trait == null || firmwareVersion == null) throw InvalidPropertiesFormatException("Invalid format")
        this.trait = trait
        this.firmwareVersion = firmwareVersion
        // The flags are copies of trait bits 0 and 1, as Bits.isBitSet numbers them. data() writes
        // only trait, so changing these flags alone does not change the output.
        radioEnabled = Bits.isBitSet(0, trait)
        cellularEnabled = Bits.isBitSet(1, trait)

        deviceTypeNumber?.let { number ->
            DeviceHelper.dictionary[number]?.let { value ->
                this.deviceType = value
            }
        }
    }

    override fun data(): ByteArray {
        val bytes = mutableListOf<Byte>()
        val header = headerData()
        // parse reads the serial from exactly 8 bytes, so this encoding must stay 8 bytes long for
        // the later offsets to line up.
        val serialNumber = Bits.stringWithNullCharacters(serialNumber, 8).toByteArray(Charsets.US_ASCII)

        bytes.addAll(header.toList())
        bytes.addAll(serialNumber.toList())
        bytes.add(deviceType.deviceNumber.toByte())
        bytes.add(trait.toByte())
        bytes.addAll(Bits.ushortToByteArray(firmwareVersion).toList())
        bytes.addAll(footerData(bytes.toByteArray()).toList())

        return bytes.toByteArray()
    }
}
