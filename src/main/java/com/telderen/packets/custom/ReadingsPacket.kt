/*
 * Maps a variable-length readings packet to typed fields and back. parse reads the status fields
 * at offsets 2 to 15 and 18 sensor ID bytes at offsets 16 to 33. It then splits the bytes from
 * offset 34 up to the last two into numRecords equal records, each a four-byte timestamp followed
 * by two-byte readings, and wraps each one in a DataRecord. data writes the same layout between
 * headerData and footerData.
 */
package com.telderen.packets.custom

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort
import java.util.Date
import java.util.InvalidPropertiesFormatException

class ReadingsPacket: Packet {

    override var header: String = HEADER
    override val type: PacketType get() = PacketType.readings
    override var crc: Ushort = Ushort(0)

    var size: Ushort = Ushort(0)
    var battery: Ubyte = Ubyte(0)
    var rssi: Ubyte = Ubyte(0)
    var nodeMode: Ubyte = Ubyte(0)
    var rpl: Ubyte = Ubyte(0)
    var numRecords: Ubyte = Ubyte(0)
    var charging: Ubyte = Ubyte(0)
    var pending: Ushort = Ushort(0)
    var firstRid: Uint = Uint(0)
    var sensorIdArray: ArrayList<Ubyte> = ArrayList<Ubyte>(18)
    var dataRecordArray: ArrayList<DataRecord> = ArrayList<DataRecord>()

    constructor() {
    }

    constructor(data: ByteArray) {
        parse(data)
    }

    override fun parse(data: ByteArray) {
        super.parse(data)

        if (data.size < 36) {
            throw InvalidPropertiesFormatException("Invalid format")
        }

        size = Bits.getUshort(data, 2)!!
        battery = Bits.getUbyte(data, 4)!!
        rssi = Bits.getUbyte(data, 5)!!
        nodeMode = Bits.getUbyte(data, 6)!!
        rpl = Bits.getUbyte(data, 7)!!
        numRecords = Bits.getUbyte(data, 8)!!
        charging = Bits.getUbyte(data, 9)!!
        pending = Bits.getUshort(data, 10)!!
        firstRid = Bits.getUint(data, 12)!!

        val tempSensorIdArray = Bits.subByteArray(data, 16, 18)
        sensorIdArray = ArrayList<Ubyte>(tempSensorIdArray.map {
            return@map Ubyte(it)
        })

        dataRecordArray = ArrayList<DataRecord>()
        var index = 16 + 18

        // Record bytes exclude the 34-byte prefix and the 2 trailing bytes. For example, a 60-byte
        // packet with numRecords 2 gives 24 bytes, so each record is 12 bytes: a timestamp plus 8
        // reading bytes. With numRecords 0 the element length stays 0 and no records are read.
        val dataRecordSegmentLength = data.size - index - 2
        var dataRecordElementLength = 0
        if (numRecords > 0) {
            dataRecordElementLength = dataRecordSegmentLength / numRecords.intValue()
        }

        if (dataRecordElementLength > 0) {
            // Integer division can leave spare bytes. The loop stops once a full record no longer
            // fits before the trailing 2 bytes, so those spare bytes are ignored.
            while (index + dataRecordElementLength <= data.size - 2) {
                val measurementTime = Bits.getUint(data, index)
                index += 4

                // A null timestamp drops that record, but index still advances past it, which
                // keeps later records aligned.
                measurementTime?.let {

                    // The timestamp is read as milliseconds since the epoch, which matches data(),
                    // since it writes Date.time back.
                    val measurementDate = Date(it.longValue())
                    val recordData = Bits.subByteArray(data, index, dataRecordElementLength - 4)
                    val records = Bits.toUshortList(recordData)
                    // All DataRecords are given the same sensorIdArray instance.
                    val dataRecord = DataRecord(measurementDate, sensorIdArray, records)

                    dataRecordArray.add(dataRecord)
                }

                // the 4 timestamp bytes were already skipped above
                index += dataRecordElementLength - 4
            }
        }
    }

    override fun data(): ByteArray {
        val data = mutableListOf<Byte>()
        data.addAll(headerData().toList())
        data.addAll(Bits.ushortToByteArray(size).toList())
        data.add(battery.byteValue())
        data.add(rssi.byteValue())
        data.add(nodeMode.byteValue())
        data.add(rpl.byteValue())
        data.add(numRecords.byteValue())
        data.add(charging.byteValue())

        data.addAll(Bits.ushortToByteArray(pending).toList())

        data.addAll(Bits.uintToByteArray(firstRid).toList())

        // Always emits exactly 18 ID bytes. Shorter lists are padded with zeros, and extra entries
        // are dropped.
        for (i in 0 until 18) {
            if (i < sensorIdArray.size) {
                data.add(sensorIdArray[i].byteValue())
            } else {
                data.add(0)
            }
        }

        dataRecordArray.forEach {

            data.addAll(Bits.uintToByteArray(Uint(it.measurementTime.time)).toList())

            it.records.forEach {
                data.addAll(Bits.ushortToByteArray(it).toList())
            }
        }

        data.addAll(footerData(data.toByteArray()).toList())
        return data.toByteArray()
    }
}
