/*
 * Checks that PacketFactory can build and parse each packet kind. Each packet is serialised with
 * data() and parsed back with create, as received bytes are. It also pins the exact wire bytes of
 * a command packet, the zero padding of firmware fragments, and reading packet type and size from
 * a first chunk of at most 20 bytes. Bad lengths, bad checksums and unknown type bytes are all
 * refused with InvalidPropertiesFormatException.
 */
package com.telderen.packets

import com.telderen.packets.custom.AsciiCommandPacket
import com.telderen.packets.custom.CellularConfigPacket
import com.telderen.packets.custom.CommandPacket
import com.telderen.packets.custom.ConfirmationPacket
import com.telderen.packets.custom.DataRecord
import com.telderen.packets.custom.FailsafeConfigurationPacket
import com.telderen.packets.custom.FirmwarePacket
import com.telderen.packets.custom.MeasurementPacket
import com.telderen.packets.custom.MetadataPacket
import com.telderen.packets.custom.ReadingsPacket
import com.telderen.packets.custom.RequestPacket
import com.telderen.packets.custom.SensorConfigPacket
import com.telderen.packets.utils.Bits
import java.util.Date
import java.util.InvalidPropertiesFormatException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

class PacketFactoryTest {

    /** Serialises the packet and parses it back the way received bytes are parsed. */
    private inline fun <reified T : Packet> roundTrip(packet: Packet): T = PacketFactory.create(packet.data()) as T

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun requestPacketRoundTrip() {
        // Device type byte 191 must come back as zl16, with the dependent serial number intact.
        val sent = PacketFactory.createRequestPacket(PacketType.metadata, Ushort(513), Ushort(65535), Ubyte(191), "Z6-01234")
        val received = roundTrip<RequestPacket>(sent)
        assertEquals(PacketType.metadata, received.packetType)
        assertEquals(DeviceType.zl16, received.deviceType)
        assertEquals(Ushort(513), received.param1)
        assertEquals(Ushort(65535), received.param2)
        assertEquals("Z6-01234", received.dependentSN)
    }

    @Test
    fun asciiCommandPacketRoundTrip() {
        val received = roundTrip<AsciiCommandPacket>(PacketFactory.createAsciiCommandPacket("sensor read 1"))
        assertEquals("sensor read 1", received.text)
        // 13 text bytes plus 6 bytes of framing make a size of 19.
        assertEquals(Ushort(13 + 6), received.size)

        // Built field by field, the size is still the total length.
        val built = roundTrip<AsciiCommandPacket>(AsciiCommandPacket().apply { text = "get -ver" })
        // Here 8 text bytes plus the same 6 bytes of framing make 14, though size was never set by
        // hand.
        assertEquals(Ushort(8 + 6), built.size)
    }

    @Test
    fun fixedLayoutsRefuseOtherLengths() {
        assertEquals(Ubyte(5), roundTrip<ConfirmationPacket>(ConfirmationPacket().apply { command = Ubyte(5) }).command)
        // A confirmation with two extra bytes is refused instead of being read with the tail
        // ignored.
        assertThrows(InvalidPropertiesFormatException::class.java) { ConfirmationPacket(ConfirmationPacket().data() + bytes(0, 0)) }

        assertEquals(Ushort(300), roundTrip<FailsafeConfigurationPacket>(FailsafeConfigurationPacket().apply { timeOn = Ushort(300) }).timeOn)
        // A 20-byte copy is refused because a fixed layout accepts only its own length.
        assertThrows(InvalidPropertiesFormatException::class.java) { FailsafeConfigurationPacket(FailsafeConfigurationPacket().data().copyOf(20)) }
    }

    @Test
    fun metadataPacketRoundTrip() {
        // Only two sensor elevations are given; the rest come back as 0.
        val sent = PacketFactory.createMetadataPacket("North field", "Station 7", -12, arrayOf<Short>(-150, 300))
        val received = roundTrip<MetadataPacket>(sent)
        // Names come back padded to their 18- and 22-byte fields.
        assertEquals("North field", received.deviceName.trimEnd())
        assertEquals("Station 7", received.siteName.trimEnd())
        assertEquals((-12).toShort(), received.nodeElevation)
        assertEquals((-150).toShort(), received.sensorElevation1)
        assertEquals(300.toShort(), received.sensorElevation2)
        assertEquals(0.toShort(), received.sensorElevation16)
    }

    @Test
    fun measurementPacketRoundTrip() {
        val received = roundTrip<MeasurementPacket>(PacketFactory.createMeasurementPacket(Ushort(900), Ubyte(200)))
        assertEquals(Ushort(900), received.interval)
        assertEquals(Ubyte(200), received.timeSlot)
    }

    @Test
    fun sensorConfigPacketRoundTrip() {
        val sent = PacketFactory.createSensorConfigPacket(arrayOf(Ubyte(103), Ubyte(252), Ubyte(255)))
        val received = roundTrip<SensorConfigPacket>(sent)
        // Three ids come back padded with 15 zero ids, to 18 slots.
        assertEquals(listOf(Ubyte(103), Ubyte(252), Ubyte(255)) + List(15) { Ubyte(0) }, received.sensorIdArray)
    }

    @Test
    fun cellularConfigPacketRoundTrip() {
        // The report-times value has its top bit set, so it must survive as unsigned.
        val sent = PacketFactory.createCellularConfigPacket(
            Uint(0x80000001L), "iot.example.com", "user", "secret", Ushort(310), Ushort(410), true)
        val received = roundTrip<CellularConfigPacket>(sent)
        assertEquals(Uint(0x80000001L), received.reportTimes)
        assertEquals("iot.example.com", received.apn.trimEnd())
        assertEquals("user", received.apnUser.trimEnd())
        assertEquals("secret", received.apnPassword.trimEnd())
        assertEquals(Ushort(310), received.prefMCC)
        assertEquals(Ushort(410), received.prefMNC)
        // The boolean true is sent as the byte 1.
        assertEquals(Ubyte(1), received.forceCarrier)
    }

    @Test
    fun commandPacketRoundTripAndWireLayout() {
        // param4 is 40000, above the largest signed short (32767), so it checks unsigned handling.
        val sent = PacketFactory.createCommandPacket(Ushort(0x0102), Ushort(0x0304), Ushort(0x0506), Ushort(0), Ushort(40000))
        val received = roundTrip<CommandPacket>(sent)
        assertEquals(listOf(0x0102, 0x0304, 0x0506, 0, 40000).map { Ushort(it) },
            listOf(received.command, received.param1, received.param2, received.param3, received.param4))

        // Big-endian fields and a CRC-16/XMODEM checksum, as the logger expects:
        // crc of "|=" 01 02 03 04 05 06 00 00 00 00 is 0x681E.
        val command = PacketFactory.createCommandPacket(Ushort(0x0102), Ushort(0x0304), Ushort(0x0506))
        // In this second packet param3 and param4 are omitted and go out as zero bytes.
        assertArrayEquals(bytes('|'.code, '='.code, 1, 2, 3, 4, 5, 6, 0, 0, 0, 0, 0x68, 0x1E), command.data())
    }

    @Test
    fun firmwarePacketCarriesItsFragmentPaddedWithZeros() {
        // The bytes run from 1 to 251 and are never zero, so the zero padding cannot be mistaken
        // for image data.
        val image = ByteArray(300) { (it % 251 + 1).toByte() }
        // Fragment id 2 of 128-byte fragments: only 44 image bytes remain after offset 256.
        val sent = PacketFactory.createUpdateFirmwarePacket(image, Ushort(2), PacketType.firmware)
        val received = roundTrip<FirmwarePacket>(sent)
        assertEquals(Ushort(2), received.fragID)
        // Fragment 2 of 128 bytes starts at 256: image bytes 256..299, then 84 zeros.
        assertArrayEquals(image.copyOfRange(256, 300) + ByteArray(84), received.payload)
    }

    @Test
    fun fixedSizeIsKnownFromFirstChunk() {
        val packets = listOf(
            PacketFactory.createRequestPacket(PacketType.deviceID),
            PacketFactory.createMetadataPacket("a", "b", 0, arrayOf()),
            PacketFactory.createMeasurementPacket(Ushort(60), Ubyte(0)),
            PacketFactory.createSensorConfigPacket(arrayOf()),
            PacketFactory.createCellularConfigPacket(Uint(0), "", "", "", Ushort(0), Ushort(0), false),
            PacketFactory.createCommandPacket(Ushort(1), Ushort(0), Ushort(0)),
            PacketFactory.createUpdateFirmwarePacket(ByteArray(10), Ushort(0), PacketType.firmwareXL))
        for (packet in packets) {
            val data = packet.data()
            // Packets shorter than 20 bytes are passed whole. Type and size must be found from
            // this first chunk alone.
            val firstChunk = data.copyOf(minOf(20, data.size))
            assertEquals(packet.type, PacketFactory.getPacketType(firstChunk))
            // The type name is used as the assertion message, so a failure shows which packet kind
            // was wrong.
            assertEquals(packet.type.name, data.size, PacketFactory.getPacketSize(firstChunk))
        }
    }

    @Test
    fun dynamicSizeIsReadFromBytesTwoAndThree() {
        val ascii = PacketFactory.createAsciiCommandPacket("a command longer than one chunk").data()
        // The text is 31 bytes; with 6 bytes of framing the total is 37, read from the first 20
        // bytes.
        assertEquals(37, PacketFactory.getPacketSize(ascii.copyOf(20)))

        // Readings: 16 fixed bytes + 18 sensor ids + 2 records of (4-byte time + 4 ushorts) + 2 crc = 60.
        val ids = listOf(Ubyte(103), Ubyte(251))
        val readings = ReadingsPacket().apply {
            // The size is set by hand to 60 to match the layout worked out above. The check after
            // it confirms that data() produces exactly 60 bytes.
            size = Ushort(60)
            numRecords = Ubyte(2)
            sensorIdArray = ArrayList(ids)
            dataRecordArray = arrayListOf(
                DataRecord(Date(1000), ids, listOf(1, 2, 3, 4).map { Ushort(it) }),
                DataRecord(Date(2000), ids, listOf(25000, 7000, 3000, 65535).map { Ushort(it) }))
        }.data()
        assertEquals(60, readings.size)
        assertEquals(PacketType.readings, PacketFactory.getPacketType(readings.copyOf(20)))
        assertEquals(60, PacketFactory.getPacketSize(readings.copyOf(20)))

        val received = PacketFactory.create(readings) as ReadingsPacket
        assertEquals(Date(2000), received.dataRecordArray[1].measurementTime)
        // 65535 comes back intact, so record values are read as unsigned.
        assertEquals(listOf(25000, 7000, 3000, 65535).map { Ushort(it) }, received.dataRecordArray[1].records)
    }

    @Test
    fun badChecksumAndUnknownTypeAreRefused() {
        val corrupted = PacketFactory.createCommandPacket(Ushort(7), Ushort(1), Ushort(2)).data()
        // Changes a body byte without changing the trailing checksum, so the check fails on
        // parsing.
        corrupted[4] = (corrupted[4] + 1).toByte()
        assertThrows(InvalidPropertiesFormatException::class.java) { PacketFactory.create(corrupted) }

        // A well-formed packet whose type byte '#' is not a known type, with a valid checksum.
        val body = bytes('|'.code, '#'.code, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
        // A valid checksum is appended so that only the type byte is wrong.
        val unknown = body + Bits.crc16Data(body)
        // getPacketType reports an unknown type as notRecognized, while create throws.
        assertEquals(PacketType.notRecognized, PacketFactory.getPacketType(unknown))
        assertThrows(InvalidPropertiesFormatException::class.java) { PacketFactory.create(unknown) }
    }
}
