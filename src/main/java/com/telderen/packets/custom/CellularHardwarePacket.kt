package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

/*
    Cellular Hardware Status Packet Format:
     Header             =   byte 0 and 1
     Payload            =
         simNumber                  = 22 bytes (bytes 2 - 23) null padded ASCII Bytes
         modemFirmwareVersion       = 4 bytes (bytes 24 - 27)
         modemType                  = 1 byte (byte 28) type of Cellular Modem that is installed
         reserved                   = 1 byte (byte 29)
     Checksum           =   last 2 bytes
*/

class CellularHardwarePacket : Packet {
  override var header: String = Packet.HEADER
  override val type: PacketType = PacketType.cellularHardware
  override var crc: Ushort = Ushort(0)
  var simNumber = ""
  var modemFirmwareVersion = Uint(0)
  var modemType = Ubyte(0)
  var reserved = Ubyte(0)

  constructor()

  constructor(data: ByteArray) : this() {
    this.parse(data)
  }

  override fun parse(data: ByteArray) {
    super.parse(data)
    // Only exactly 32 bytes is accepted: 2 header, 22 SIM number, 4 firmware version, 1 modem
    // type, 1 reserved and 2 checksum.
    if (data.size == 32) {
      // The SIM number is stored before the other fields are checked, so a failed parse still
      // replaces it.
      val simNumberData = data.copyOfRange(2, 24)
      val simNumber = String(simNumberData, Charsets.UTF_8)
      this.simNumber = simNumber // Not Truncated at null characters

      val modemFirmwareVersion = Bits.getUint(data, 24)
      val modemType = Bits.getUbyte(data, 28)
      val reserved = Bits.getUbyte(data, 29)

      if (modemFirmwareVersion != null && modemType != null && reserved != null) {
        // Parse was successful
        this.modemFirmwareVersion = modemFirmwareVersion
        this.modemType = modemType
        this.reserved = reserved
      } else {
        throw InvalidPropertiesFormatException("Invalid format")
      }
    } else {
      throw InvalidPropertiesFormatException("Invalid format")
    }
  }

  override fun data(): ByteArray {
    val data: ArrayList<Byte> = arrayListOf()

    val headerData = headerData()
    // If the String is < 22 characters, the string will be filled with null characters
    val modemSimNumberString = Bits.stringWithNullCharacters(this.simNumber, 22)
    val modemSimNumberData = modemSimNumberString.toByteArray(Charsets.US_ASCII)

    // Appends must follow the parse offsets: SIM number at 2, firmware version at 24, modem type
    // at 28, reserved at 29.
    data.addAll(headerData.toList())

    data.addAll(modemSimNumberData.toList())

    data.addAll(Bits.uintToByteArray(this.modemFirmwareVersion).toList())

    data.add(this.modemType.toByte())

    data.add(this.reserved.toByte())

    // The checksum covers every byte added above, so it must be appended last.
    data.addAll(footerData(data.toByteArray()).toList())

    return data.toByteArray()
  }


}
