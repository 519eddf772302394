/*
 * Reads and writes a 12-byte configuration frame that describes a device by its type, a trait
 * byte, firmware version, interval, time slot and stored mode. parse maps the type byte at offset
 * 2 to a DeviceType through DeviceHelper.dictionary. data writes that type's deviceNumber back
 * into the same slot. The other fields sit at fixed offsets 3 to 9, ahead of the two footer bytes
 * at 10 and 11.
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

class ConfigurationPacket() : Packet() {
    // header = 1 | type = 1 | deviceType = 1 | trait = 1 | firmware = 2 | interval = 2 | timeslot = 1 | mode = 1 | crc = 2
    // 12

    override var header: String = HEADER
    override val type: PacketType = PacketType.configuration
    override var crc: Ushort = Ushort(0)

    /**
     * Stays notRecognized unless parse finds the incoming byte as a key in
     * DeviceHelper.dictionary.
     */
    var deviceType: DeviceType = DeviceType.notRecognized
    var trait: Ubyte = Ubyte(0)
    var firmwareVersion: Ushort = Ushort(0)
    var interval: Ushort = Ushort(0)
    var timeSlot: Ubyte = Ubyte(0)
    var storedMode: Ubyte = Ubyte(0)

    constructor(data: ByteArray) : this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.size != 12) throw InvalidPropertiesFormatException("Invalid format")

        val deviceNumber = Bits.getUbyte(data, 2)
        val _trait = Bits.getUbyte(data, 3)
        val _firmwareVersion = Bits.getUshort(data, 4)
        val _interval = Bits.getUshort(data, 6)
        val _timeSlot = Bits.getUbyte(data, 8)
        val _storedMode = Bits.getUbyte(data, 9)

        // An unknown or unreadable type byte does not throw, and deviceType simply keeps its
        // current value, which is notRecognized on a packet built from bytes by the constructor.
        if (deviceNumber != null) {
            if (DeviceHelper.dictionary[deviceNumber] != null) {
                deviceType = DeviceHelper.dictionary[deviceNumber]!!
            }
        }

        // Unlike the type byte, a failed read of any other field rejects the whole frame with
        // InvalidPropertiesFormatException.
        if (_trait == null || _firmwareVersion == null || _interval == null || _timeSlot == null || _storedMode == null) {
            throw InvalidPropertiesFormatException("Invalid format")
        }

        this.trait = _trait
        this.firmwareVersion = _firmwareVersion
        this.interval = _interval
        this.timeSlot = _timeSlot
        this.storedMode = _storedMode
    }

    override fun data(): ByteArray {
        var data: MutableList<Byte> = mutableListOf()
        val headerData = headerData()
        data.addAll(headerData.toList())
        // The byte comes from the enum's deviceNumber, so a type that was not recognized is sent
        // as whatever deviceNumber notRecognized carries.
        data.add(deviceType.deviceNumber.byteValue())
        data.add(trait.byteValue())
        data.addAll(Bits.ushortToByteArray(firmwareVersion).toList())
        data.addAll(Bits.ushortToByteArray(interval).toList())
        data.add(timeSlot.byteValue())
        data.add(storedMode.byteValue())
        // footerData receives the ten bytes built so far and is appended last so that it covers
        // all of them.
        data.addAll(footerData(data.toByteArray()).toList())
        return data.toByteArray()
    }
}
