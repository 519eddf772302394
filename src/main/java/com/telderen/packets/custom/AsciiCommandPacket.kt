package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ushort

/*
  AsciiCommandPacket Format:
  Header         =   byte 0 and 1
  Size           =   byte 2 and 3, total packet length
  Text Data      =   bytes 4 to Size - 2
  Checksum       =   last 2 bytes
*/
class AsciiCommandPacket : Packet {
  override var header: String = Packet.HEADER
  override var crc: Ushort = Ushort(0)
  var size = Ushort(0)
  var text = ""

  constructor()

  constructor(data: ByteArray) : this() {
    this.parse(data)
  }

  override fun parse(data: ByteArray) {
    super.parse(data)
    val parsedSize = Bits.getUshort(data, 2)
    // The size field must equal the received length. The 6-byte minimum covers header, size and
    // checksum with empty text, and keeps the copy range from ending before byte 4.
    if (data.size >= 6 && parsedSize == Ushort(data.size)) {
      // For a 10-byte packet the text is bytes 4 to 7.
      val textData = data.copyOfRange(4, data.size - 2)
      val text = String(textData, Charsets.UTF_8)

      this.size = parsedSize
      this.text = text.replace("\\0", "", true)
    } else {
      throw InvalidPropertiesFormatException(
        "Invalid format"
      )
    }
  }

  override fun data(): ByteArray {
    val data: ArrayList<Byte> = arrayListOf()

    val headerData = headerData()
    val textData = text.toByteArray(Charsets.US_ASCII)
    // The size field is the total length: 1 header + 1 type + 2 size + text + 2 checksum.
    size = Ushort(textData.size + 6)

    data.addAll(headerData.toList())
    data.addAll(Bits.ushortToByteArray(size).toList())
    data.addAll(textData.toList())

    // The checksum covers every byte added above, so it must be appended last.
    data.addAll(footerData(data.toByteArray()).toList())

    return data.toByteArray()
  }

  override val type: PacketType = PacketType.asciiCommand
}
