/*
 * Reads and writes a 14-byte command frame that carries a command code and four parameters, each a
 * two-byte unsigned value. parse checks the length and then reads offsets 2, 4, 6, 8 and 10. data
 * writes the same values in the same order after headerData and then appends footerData, which is
 * computed over those bytes.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ushort
import java.util.InvalidPropertiesFormatException

class CommandPacket: Packet {
    // header = 1 | type = 1 | command Ushort = 2 | param1 Ushort = 2 | param2 Ushort = 2 | param3 Ushort = 2 | param4 Ushort = 2 | crc = 2
    // 14
    override var header: String = HEADER
    override val type: PacketType = PacketType.command
    override var crc: Ushort = Ushort(0)

    var command: Ushort = Ushort(0)
    var param1: Ushort = Ushort(0)
    var param2: Ushort = Ushort(0)
    var param3: Ushort = Ushort(0)
    var param4: Ushort = Ushort(0)

    constructor(): super()

    constructor(data: ByteArray): this() {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)
        if (data.size != 14) throw InvalidPropertiesFormatException("Invalid format")

        // Offset 2 follows the header and type bytes, and the last param read ends at offset 11,
        // which leaves 12 and 13 for the footer.
        val _command = Bits.getUshort(data, 2)
        val _param1 = Bits.getUshort(data, 4)
        val _param2 = Bits.getUshort(data, 6)
        val _param3 = Bits.getUshort(data, 8)
        val _param4 = Bits.getUshort(data, 10)

        // All five fields are assigned only when every read returns a value, so a failed parse
        // leaves the earlier command and parameters as they were.
        if (_command == null || _param1 == null || _param2 == null || _param3 == null || _param4 == null) {
            throw InvalidPropertiesFormatException("Invalid format")
        }

        this.command = _command
        this.param1 = _param1
        this.param2 = _param2
        this.param3 = _param3
        this.param4 = _param4
    }

    override fun data(): ByteArray {
        var data: MutableList<Byte> = mutableListOf()
        val headerData = headerData()
        data.addAll(headerData.toList())
        data.addAll(Bits.ushortToByteArray(command).toList())
        data.addAll(Bits.ushortToByteArray(param1).toList())
        data.addAll(Bits.ushortToByteArray(param2).toList())
        data.addAll(Bits.ushortToByteArray(param3).toList())
        data.addAll(Bits.ushortToByteArray(param4).toList())
        // footerData is handed the 12 header and payload bytes and is appended last, matching the
        // layout's two closing bytes.
        data.addAll(footerData(data.toByteArray()).toList())
        return data.toByteArray()
    }
}
