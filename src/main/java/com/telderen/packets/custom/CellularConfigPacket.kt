package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

/*
    Cellular Configuration Packet Format:
     Header             =   byte 0 and 1
     Payload            =
         reportTimes      =  4 bytes uint (bytes 2 - 5)
         apn              =  40 bytes (bytes 6 - 45) optional null padded ascii bytes
         apnUser          =  20 bytes (bytes 46 - 65) optional null padded ascii bytes
         apnPassword      =  20 bytes (bytes 66 - 85) optional null padded ascii bytes
         prefMCC          =  2 bytes unsigned short (bytes 86 - 87)
         prefMNC          =  2 bytes unsigned short (bytes 88 - 89)
         forceCarrier     =  1 byte unsigned char (byte 90)
         reserved         =  1 byte unsigned char (byte 91)
     Checksum           =   last 2 bytes
*/
class CellularConfigPacket : Packet {
  override var header: String = Packet.HEADER
  override val type: PacketType = PacketType.cellularConfig
  override var crc: Ushort = Ushort(0)
  var reportTimes = Uint(0)
  var apn = ""
  var apnUser = ""
  var apnPassword = ""
  var prefMCC: Ushort = Ushort(0)
  var prefMNC: Ushort = Ushort(0)
  var forceCarrier = Ubyte(0)
  var reserved = Ubyte(0)

  constructor()

  constructor(data: ByteArray) : this() {
    this.parse(data)
  }

  override fun parse(data: ByteArray) {
    super.parse(data)
    // 94 bytes is the 92-byte header and payload plus the 2-byte checksum. Bytes past offset 93
    // are ignored.
    if (data.size >= 94) {
      // The strings are stored before the numeric fields are checked, so a failed parse still
      // replaces apn, apnUser and apnPassword while the numeric fields keep their previous values.
      val apnData = data.copyOfRange(6, 46)
      val apn = String(apnData, Charsets.UTF_8)
      this.apn = apn // Not truncated at null characters

      val apnUserData = data.copyOfRange(46, 66)
      val apnUser = String(apnUserData, Charsets.UTF_8)
      this.apnUser = apnUser // Not truncated at null characters

      val apnPasswordData = data.copyOfRange(66, 86)
      val apnPassword = String(apnPasswordData, Charsets.UTF_8)
      this.apnPassword = apnPassword // Not truncated at null characters

      val parsedReportTimes = Bits.getUint(data, 2)
      val parsedPrefMCC = Bits.getUshort(data, 86)
      val parsedPrefMNC = Bits.getUshort(data, 88)

      val parsedForceCarrier = Bits.getUbyte(data, 90)
      val parsedReserved = Bits.getUbyte(data, 91)

      // Any null read rejects the whole packet.
      if (parsedReportTimes != null && parsedPrefMCC != null && parsedPrefMNC != null && parsedForceCarrier != null && parsedReserved != null) {
        // All values have successfully been parsed
        this.reportTimes = parsedReportTimes
        this.prefMCC = parsedPrefMCC
        this.prefMNC = parsedPrefMNC
        this.forceCarrier = parsedForceCarrier
        this.reserved = parsedReserved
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
    // If the String is < 40 characters, the string will be filled with null characters
    val apnString = Bits.stringWithNullCharacters(this.apn, 40)
    val apnData = apnString.toByteArray(Charsets.US_ASCII)
    // If the String is < 20 characters, the string will be filled with null characters
    val apnUserString = Bits.stringWithNullCharacters(this.apnUser, 20)
    val apnUserData = apnUserString.toByteArray(Charsets.US_ASCII)
    // If the String is < 20 characters, the string will be filled with null characters
    val apnPasswordString = Bits.stringWithNullCharacters(this.apnPassword, 20)
    val apnPasswordData = apnPasswordString.toByteArray(Charsets.US_ASCII)

    // Appends must follow the parse offsets: reportTimes at 2, apn at 6, apnUser at 46,
    // apnPassword at 66, MCC at 86, MNC at 88, then forceCarrier and reserved at 90 and 91.
    data.addAll(headerData.toList())

    data.addAll(Bits.uintToByteArray(this.reportTimes).toList())

    data.addAll(apnData.toList())

    data.addAll(apnUserData.toList())

    data.addAll(apnPasswordData.toList())

    data.addAll(Bits.ushortToByteArray(this.prefMCC).toList())

    data.addAll(Bits.ushortToByteArray(this.prefMNC).toList())

    data.add(this.forceCarrier.toByte())

    data.add(this.reserved.toByte())

    // The checksum is computed over every byte added above and appended last.
    data.addAll(footerData(data.toByteArray()).toList())

    return data.toByteArray()
  }
}
