/*
 * Parses and builds the fixed 42-byte cellular status frame, where parse reads each field from a
 * set offset and data writes the same fields back in the same order. Fields start at offset 2,
 * after the two bytes made by headerData, and data hands everything assembled so far to
 * footerData, which fills the last two bytes. Changing a field's width means moving every later
 * offset in parse, the size check and the order in data together.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class CellularStatusPacket : Packet {
    // header = 1 | type = 1 | carrier name string = 20 | carrier MCC = 2 | carrier MNC = 2 | cell ID = 4 | Location Area = 2 | cell Frequency = 2 |
    // AcT = 1 | status = 1 | eCellinit = 1 | eSIM = 1 | eAttachCell = 1 | eIPError = 1 | crc = 2
    // 42

    override var header: String = HEADER
    override val type: PacketType = PacketType.cellularStatus
    override var crc: Ushort = Ushort(0)

    var carrierName: String = ""
    var carrierMCC: Ushort =  Ushort(0)
    var carrierMNC: Ushort = Ushort(0)
    var cellID: Uint = Uint(0)
    var locationArea: Ushort = Ushort(0)
    var cellFrequency: Ushort = Ushort(0)
    var AcT: Ubyte = Ubyte(0)
    var status: Ubyte = Ubyte(0)
    var eCellInit: Ubyte = Ubyte(0)
    var eSIM: Ubyte = Ubyte(0)
    var eAttachCell: Ubyte = Ubyte(0)
    var eIPError: Ubyte = Ubyte(0)

    constructor(): super()

    /**
     * Parses at once, so this constructor throws InvalidPropertiesFormatException when the frame
     * is not exactly 42 bytes or when any field read fails.
     */
    constructor(data: ByteArray): this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.size != 42) throw InvalidPropertiesFormatException("Invalid format")

        // Takes the 20 bytes at offsets 2 to 21, decoded with the platform default charset, and
        // keeps all of them, so any padding bytes the device sent become part of the string.
        this.carrierName = String(data.copyOfRange(2, 22))
        val mccUshort = Bits.getUshort(data, 22)
        val mncUshort = Bits.getUshort(data, 24)
        val cellIDUint = Bits.getUint(data, 26)
        val locationAreaUshort = Bits.getUshort(data, 30)
        val cellFrequencyUshort = Bits.getUshort(data, 32)
        // Offsets 34 to 39 hold one byte each and end just before the two footer bytes at 40 and
        // 41.
        val AcTUbyte = Bits.getUbyte(data, 34)
        val statusUbyte = Bits.getUbyte(data, 35)
        val eCellInitUbyte = Bits.getUbyte(data, 36)
        val eSIMUbyte = Bits.getUbyte(data, 37)
        val eAttachCellUbyte = Bits.getUbyte(data, 38)
        val eIPErrorUbyte = Bits.getUbyte(data, 39)

        // The numeric fields are assigned only after every read has succeeded, so a failed read
        // leaves them at their earlier values.
        if (mccUshort == null || mncUshort == null || cellIDUint == null ||
            locationAreaUshort == null || cellFrequencyUshort == null ||
            AcTUbyte == null || statusUbyte == null ||
            eCellInitUbyte == null || eSIMUbyte == null ||
            eAttachCellUbyte == null || eIPErrorUbyte == null) {
            throw InvalidPropertiesFormatException("Invalid format")
        }

        this.carrierMCC = mccUshort
        this.carrierMNC = mncUshort
        this.cellID = cellIDUint
        this.locationArea = locationAreaUshort
        this.cellFrequency = cellFrequencyUshort
        this.AcT = AcTUbyte
        this.status = statusUbyte
        this.eCellInit = eCellInitUbyte
        this.eSIM = eSIMUbyte
        this.eAttachCell = eAttachCellUbyte
        this.eIPError = eIPErrorUbyte
    }

    override fun data(): ByteArray {
        var data: MutableList<Byte> = mutableListOf()
        val headerData = headerData()
        // The name goes through stringWithNullCharacters with a width of 20 and is encoded as
        // US-ASCII, one byte per character, to fill the slot at offsets 2 to 21 that parse reads.
        val stringName = Bits.stringWithNullCharacters(carrierName, 20).toByteArray(Charsets.US_ASCII)
        data.addAll(headerData.toList())
        data.addAll(stringName.toList())
        data.addAll(Bits.ushortToByteArray(carrierMCC).toList())
        data.addAll(Bits.ushortToByteArray(carrierMNC).toList())
        data.addAll(Bits.uintToByteArray(cellID).toList())
        data.addAll(Bits.ushortToByteArray(locationArea).toList())
        data.addAll(Bits.ushortToByteArray(cellFrequency).toList())
        data.add(AcT.byteValue())
        data.add(status.byteValue())
        data.add(eCellInit.byteValue())
        data.add(eSIM.byteValue())
        data.add(eAttachCell.byteValue())
        data.add(eIPError.byteValue())
        // footerData sees every byte appended above, so it has to stay the last addition, and
        // anything added after it would fall outside what it covers.
        data.addAll(footerData(data.toByteArray()).toList())
        return data.toByteArray()
    }
}
