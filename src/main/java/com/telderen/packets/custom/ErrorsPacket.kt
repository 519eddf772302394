/*
 * Converts an error-status packet between a flat byte array and forty-eight one-byte error
 * counters or codes. The counters form three groups: fourteen general ones, eighteen per sensor
 * and sixteen per controller. parse checks the array length and then reads each counter from a
 * fixed offset. data() writes the same counters back in the same order, placed between
 * headerData() and footerData(). The offsets in parse and the append order in data() describe one
 * layout, so the two methods must change together.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import java.util.InvalidPropertiesFormatException
import unsigned.Ubyte
import unsigned.Ushort

class ErrorsPacket : Packet {

    /**
     * None of this class's code assigns header or crc after these initial values.
     */
    override var header = Packet.HEADER
    override val type = PacketType.errors
    override var crc = Ushort(0)

    /**
     * The general error bytes take offsets 2 through 15 in declaration order, from eCode at 2 to
     * eMeasurement at 15.
     */
    var eCode = Ubyte(0)
    var eCalibration = Ubyte(0)
    var eResets = Ubyte(0)
    var eClock = Ubyte(0)
    var eXfer = Ubyte(0)

    var eRadio = Ubyte(0)
    var eBattery = Ubyte(0)
    var eCommand = Ubyte(0)
    var eMemory = Ubyte(0)
    var eTestButton = Ubyte(0)
    var eCondensation = Ubyte(0)
    var eGPS = Ubyte(0)
    var eBLE = Ubyte(0)
    var eMeasurement = Ubyte(0)

    //Sensor
    var eSensor1 = Ubyte(0)
    /**
     * The eighteen sensor bytes follow the general ones at offsets 16 to 33, with eSensor1 at 2 +
     * 14 = 16 and this field at 17.
     */
    var eSensor2 = Ubyte(0)
    var eSensor3 = Ubyte(0)
    var eSensor4 = Ubyte(0)
    var eSensor5 = Ubyte(0)
    var eSensor6 = Ubyte(0)
    var eSensor7 = Ubyte(0)
    var eSensor8 = Ubyte(0)
    var eSensor9 = Ubyte(0)
    var eSensor10 = Ubyte(0)
    var eSensor11 = Ubyte(0)
    var eSensor12 = Ubyte(0)
    var eSensor13 = Ubyte(0)
    var eSensor14 = Ubyte(0)
    var eSensor15 = Ubyte(0)
    var eSensor16 = Ubyte(0)
    var eSensor17 = Ubyte(0)
    var eSensor18 = Ubyte(0)

    //Controller
    var eControl1 = Ubyte(0)
    /**
     * The sixteen controller bytes follow the sensor ones, with eControl1 at 16 + 18 = 34, this
     * field at 35 and eControl16 at 49.
     */
    var eControl2 = Ubyte(0)
    var eControl3 = Ubyte(0)
    var eControl4 = Ubyte(0)
    var eControl5 = Ubyte(0)
    var eControl6 = Ubyte(0)
    var eControl7 = Ubyte(0)
    var eControl8 = Ubyte(0)
    var eControl9 = Ubyte(0)
    var eControl10 = Ubyte(0)
    var eControl11 = Ubyte(0)
    var eControl12 = Ubyte(0)
    var eControl13 = Ubyte(0)
    var eControl14 = Ubyte(0)
    var eControl15 = Ubyte(0)
    var eControl16 = Ubyte(0)

    constructor() {}
    /**
     * Builds and parses in one step, so a malformed array makes this constructor throw whatever
     * parse throws.
     */
    constructor(data: ByteArray) : this() {
        parse(data)
    }

    /**
     * Lets the Packet side handle the array first, then rejects any length other than 52 and
     * copies one byte per field.
     */
    override fun parse(data: ByteArray) {
        // This call runs before the length check, so it receives the array whatever its length.
        super.parse(data)
        // Forty-eight fields at offsets 2 to 49 account for 48 of the 52 bytes; this method leaves
        // offsets 0, 1, 50 and 51 unread.
        if (data.size != 52)
            throw InvalidPropertiesFormatException("Invalid format")
        // The !! makes a null from Bits.getUbyte throw a NullPointerException rather than store
        // null in the field.
        eCode = Bits.getUbyte(data, 2)!!
        eCalibration = Bits.getUbyte(data, 3)!!
        eResets = Bits.getUbyte(data, 4)!!
        eClock = Bits.getUbyte(data, 5)!!
        eXfer = Bits.getUbyte(data, 6)!!
        eRadio = Bits.getUbyte(data, 7)!!
        eBattery = Bits.getUbyte(data, 8)!!
        eCommand = Bits.getUbyte(data, 9)!!
        eMemory = Bits.getUbyte(data, 10)!!
        eTestButton = Bits.getUbyte(data, 11)!!
        eCondensation = Bits.getUbyte(data, 12)!!
        eGPS = Bits.getUbyte(data, 13)!!
        eBLE = Bits.getUbyte(data, 14)!!
        eMeasurement = Bits.getUbyte(data, 15)!!
        eSensor1 = Bits.getUbyte(data, 16)!!
        eSensor2 = Bits.getUbyte(data, 17)!!
        eSensor3 = Bits.getUbyte(data, 18)!!
        eSensor4 = Bits.getUbyte(data, 19)!!
        eSensor5 = Bits.getUbyte(data, 20)!!
        eSensor6 = Bits.getUbyte(data, 21)!!
        eSensor7 = Bits.getUbyte(data, 22)!!
        eSensor8 = Bits.getUbyte(data, 23)!!
        eSensor9 = Bits.getUbyte(data, 24)!!
        eSensor10 = Bits.getUbyte(data, 25)!!
        eSensor11 = Bits.getUbyte(data, 26)!!
        eSensor12 = Bits.getUbyte(data, 27)!!
        eSensor13 = Bits.getUbyte(data, 28)!!
        eSensor14 = Bits.getUbyte(data, 29)!!
        eSensor15 = Bits.getUbyte(data, 30)!!
        eSensor16 = Bits.getUbyte(data, 31)!!
        eSensor17 = Bits.getUbyte(data, 32)!!
        eSensor18 = Bits.getUbyte(data, 33)!!
        eControl1 = Bits.getUbyte(data, 34)!!
        eControl2 = Bits.getUbyte(data, 35)!!
        eControl3 = Bits.getUbyte(data, 36)!!
        eControl4 = Bits.getUbyte(data, 37)!!
        eControl5 = Bits.getUbyte(data, 38)!!
        eControl6 = Bits.getUbyte(data, 39)!!
        eControl7 = Bits.getUbyte(data, 40)!!
        eControl8 = Bits.getUbyte(data, 41)!!
        eControl9 = Bits.getUbyte(data, 42)!!
        eControl10 = Bits.getUbyte(data, 43)!!
        eControl11 = Bits.getUbyte(data, 44)!!
        eControl12 = Bits.getUbyte(data, 45)!!
        eControl13 = Bits.getUbyte(data, 46)!!
        eControl14 = Bits.getUbyte(data, 47)!!
        eControl15 = Bits.getUbyte(data, 48)!!
        eControl16 = Bits.getUbyte(data, 49)!!
    }

    /**
     * Serialises by collecting header bytes, then one byte per field, then footer bytes computed
     * from everything collected before them.
     */
    override fun data(): ByteArray {
        val rtn: ArrayList<Byte> = ArrayList()
        // The field bytes below follow the same order as the offsets in parse, so reordering lines
        // here alone would move each value into a different field when the array is parsed again.
        rtn.addAll(headerData().toList())
        rtn.add(eCode.toByte())
        rtn.add(eCalibration.toByte())
        rtn.add(eResets.toByte())
        rtn.add(eClock.toByte())
        rtn.add(eXfer.toByte())
        rtn.add(eRadio.toByte())
        rtn.add(eBattery.toByte())
        rtn.add(eCommand.toByte())
        rtn.add(eMemory.toByte())
        rtn.add(eTestButton.toByte())
        rtn.add(eCondensation.toByte())
        rtn.add(eGPS.toByte())
        rtn.add(eBLE.toByte())
        rtn.add(eMeasurement.toByte())
        rtn.add(eSensor1.toByte())
        rtn.add(eSensor2.toByte())
        rtn.add(eSensor3.toByte())
        rtn.add(eSensor4.toByte())
        rtn.add(eSensor5.toByte())
        rtn.add(eSensor6.toByte())
        rtn.add(eSensor7.toByte())
        rtn.add(eSensor8.toByte())
        rtn.add(eSensor9.toByte())
        rtn.add(eSensor10.toByte())
        rtn.add(eSensor11.toByte())
        rtn.add(eSensor12.toByte())
        rtn.add(eSensor13.toByte())
        rtn.add(eSensor14.toByte())
        rtn.add(eSensor15.toByte())
        rtn.add(eSensor16.toByte())
        rtn.add(eSensor17.toByte())
        rtn.add(eSensor18.toByte())
        rtn.add(eControl1.toByte())
        rtn.add(eControl2.toByte())
        rtn.add(eControl3.toByte())
        rtn.add(eControl4.toByte())
        rtn.add(eControl5.toByte())
        rtn.add(eControl6.toByte())
        rtn.add(eControl7.toByte())
        rtn.add(eControl8.toByte())
        rtn.add(eControl9.toByte())
        rtn.add(eControl10.toByte())
        rtn.add(eControl11.toByte())
        rtn.add(eControl12.toByte())
        rtn.add(eControl13.toByte())
        rtn.add(eControl14.toByte())
        rtn.add(eControl15.toByte())
        rtn.add(eControl16.toByte())

        // footerData receives every byte gathered so far, so this call must stay last; a field
        // appended after it would be left out of the bytes it is given.
        rtn.addAll(footerData(rtn.toByteArray()).toList())
        return rtn.toByteArray()
    }
}
