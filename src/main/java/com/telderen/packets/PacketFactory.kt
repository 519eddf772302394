/*
 * Builds and parses framed device packets as byte arrays. Every frame starts with a header byte
 * and a one-byte type code. After those come a payload whose layout depends on the type, and a CRC
 * over all earlier bytes in the last two bytes. The stream helpers (isHeaderFound,
 * isEndOfPacketFound, getPacketType, getPacketSize) let a reader find the start of a packet, learn
 * its type and length, and wait for the whole packet before calling create. Each create*Packet
 * builder writes the header, type, payload and CRC, then passes the bytes back through create.
 * That way a built packet goes through the same type dispatch and checksum check as a received
 * one.
 */
package com.telderen.packets

import com.telderen.packets.custom.AsciiCommandPacket
import com.telderen.packets.custom.CellularConfigPacket
import com.telderen.packets.custom.CellularHardwarePacket
import com.telderen.packets.custom.CellularStatusPacket
import com.telderen.packets.custom.CommandPacket
import com.telderen.packets.custom.ConfigurationPacket
import com.telderen.packets.custom.ConfirmationPacket
import com.telderen.packets.custom.DeviceIdPacket
import com.telderen.packets.custom.ErrorsPacket
import com.telderen.packets.custom.ExtrasPacket
import com.telderen.packets.custom.FailsafeConfigurationPacket
import com.telderen.packets.custom.FirmwarePacket
import com.telderen.packets.custom.FirmwareSmallPacket
import com.telderen.packets.custom.FirmwareXLPacket
import com.telderen.packets.custom.InternetConfigPacket
import com.telderen.packets.custom.IrrigationCommandPacket
import com.telderen.packets.custom.LocationGroSensPacket
import com.telderen.packets.custom.LocationPacket
import com.telderen.packets.custom.MeasurementPacket
import com.telderen.packets.custom.MetadataPacket
import com.telderen.packets.custom.NetworkPacket
import com.telderen.packets.custom.PingPacket
import com.telderen.packets.custom.RadioPacket
import com.telderen.packets.custom.ReadingsPacket
import com.telderen.packets.custom.RequestPacket
import com.telderen.packets.custom.SensorConfigPacket
import com.telderen.packets.custom.SensorMetaPacket
import com.telderen.packets.custom.SensorReadPacket
import com.telderen.packets.custom.TestPacket
import com.telderen.packets.utils.Bits

import java.util.InvalidPropertiesFormatException

import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

/**
 * Holds no instance state: all behaviour lives in the companion object, so callers use
 * PacketFactory.create and the other members without making an instance.
 */
class PacketFactory {

    /**
     * The header and end marker are shared by all the parsing helpers and all the builders, so
     * every frame this object writes or reads uses the same delimiters.
     */
    companion object {
        /**
         * Only code inside the companion can change the header, and nothing shown assigns it. It
         * therefore keeps the value of Packet.HEADER, which is compared with the first byte of
         * every frame.
         */
        var header: String = Packet.HEADER
            private set
        /**
         * isEndOfPacketFound looks for this marker as the very last byte of a buffer.
         */
        val eop: String = ":"


        /**
         * Creates a new packet given a ByteArray containing exactly a complete Packet
         *
         * Exceptions are thrown for invalid formats
         *
         * @param data: Valid complete packet bytes
         */
        fun create(data: ByteArray): Packet {
            // Frames of six bytes or fewer are rejected before any indexing. A minimal frame needs
            // one header byte, one type byte and two CRC bytes, and the checks below read index 1.
            if (data.size <= 6) {
                throw InvalidPropertiesFormatException("Invalid format")
            }
            // Only the first byte is compared with the header, so a single-byte header is the only
            // kind this check can accept.
            val packetStartBytes = data.copyOfRange(0, 1)
            val packetStartString = String(packetStartBytes)
            if (packetStartString != header) {
                throw InvalidPropertiesFormatException("Header not found")
            }
            // The type is always the single byte at index 1, decoded as a string and looked up in
            // PacketTypeHelper.dictionary. A code missing from the dictionary is rejected here.
            val packetTypeInBytes = data.copyOfRange(1, 2)
            val packetTypeString = String(packetTypeInBytes)
            val packetType = PacketTypeHelper.dictionary[packetTypeString] ?: throw InvalidPropertiesFormatException("Incorrect type")

            var packet: Packet

            // The whole frame, header and CRC included, goes to the packet class for the
            // dictionary's type, and that class parses its own fields. Types known to the
            // dictionary but missing from this list fall to the else branch and are rejected.
            when (packetType) {
                PacketType.asciiCommand -> packet = AsciiCommandPacket(data = data)
                PacketType.cellularConfig -> packet = CellularConfigPacket(data = data)
                PacketType.cellularHardware -> packet = CellularHardwarePacket(data = data)
                PacketType.cellularStatus -> packet = CellularStatusPacket(data = data)
                PacketType.command -> packet = CommandPacket(data = data)
                PacketType.configuration -> packet = ConfigurationPacket(data = data)
                PacketType.confirmation -> packet = ConfirmationPacket(data = data)
                PacketType.deviceID -> packet = DeviceIdPacket(data = data)
                PacketType.errors -> packet = ErrorsPacket(data = data)
                PacketType.extras -> packet = ExtrasPacket(data = data)
                PacketType.failsafeConfiguration -> packet = FailsafeConfigurationPacket(data = data)
                PacketType.firmware -> packet = FirmwarePacket(data = data)
                PacketType.firmwareSmall -> packet = FirmwareSmallPacket(data = data)
                PacketType.firmwareXL -> packet = FirmwareXLPacket(data = data)
                PacketType.internetConfig -> packet = InternetConfigPacket(data = data)
                PacketType.irrigationCommand -> packet = IrrigationCommandPacket(data = data)
                PacketType.locationGroSens -> packet = LocationGroSensPacket(data = data)
                PacketType.location -> packet = LocationPacket(data = data)
                PacketType.measurement -> packet = MeasurementPacket(data = data)
                PacketType.metadata -> packet = MetadataPacket(data = data)
                PacketType.network -> packet = NetworkPacket(data = data)
                PacketType.ping -> packet = PingPacket(data = data)
                PacketType.radio -> packet = RadioPacket(data = data)
                PacketType.readings -> packet = ReadingsPacket(data = data)
                PacketType.request -> packet = RequestPacket(data = data)
                PacketType.sensorConfig -> packet = SensorConfigPacket(data = data)
                PacketType.sensorMeta -> packet = SensorMetaPacket(data = data)
                PacketType.sensorRead -> packet = SensorReadPacket(data = data)
                PacketType.test -> packet = TestPacket(data = data)
                else -> throw InvalidPropertiesFormatException("Incorrect type")
            }

            // The checksum is recomputed over every byte except the last two and compared with the
            // crc the packet parsed. So the trailing two bytes must be the CRC, and a frame with
            // extra or missing bytes after the payload fails here.
            val crc = Bits.crc16(data.dropLast(2).toByteArray())

            if (packet.crc != crc) {
                throw InvalidPropertiesFormatException("Invalid checksum")
            }

            return packet
        }

        /**
         * Validates to see if the beginning of a packet exists in the given data
         *
         * @param data: Data to test
         */
        fun isHeaderFound(data: ByteArray): Boolean {
            // An empty buffer has no first byte, so it returns false rather than indexing out of
            // range.
            if (data.size <= 0) {
                return false
            }
            val packetStartBytes = data.copyOfRange(0, 1)
            val packetStartString = String(packetStartBytes)
            return (packetStartString == header)
        }

        /**
         * Validates to see if the end of a packet exists in the given data
         *
         * @param data: Data to test
         */
        fun isEndOfPacketFound(data: ByteArray): Boolean {
            if (data.size <= 0) {
                return false
            }
            // Only the final byte is checked, so a buffer holding more than one packet, or a
            // packet whose last payload byte equals the marker, is judged by that single byte.
            val packetEndBytes = data.copyOfRange(data.size - 1, data.size)
            val packetEndString = String(packetEndBytes)
            return (packetEndString == eop)
        }

        /**
         * Analyzes a data chunk to find the PacketType
         *
         * @param data: Data to test
         */
        fun getPacketType(data: ByteArray): PacketType {
            // With one byte or fewer there is no type byte at index 1. The method then returns
            // notRecognized instead of throwing, which lets callers poll partial buffers safely.
            if (data.size <= 1) {
                return PacketType.notRecognized
            }
            val typeBytes = data.copyOfRange(1, 2)
            val typeString = String(typeBytes)
            return PacketTypeHelper.dictionary[typeString] ?: PacketType.notRecognized
        }

        /**
         * Analyzes the total size of a single packet
         *
         * @param firstDataChunk: Starting bytes containing the header
         * @param packetType:  Optional packet type if known
         */
        fun getPacketSize(firstDataChunk: ByteArray, packetType: PacketType = PacketType.notRecognized): Int {
            // Callers that already know the type can pass it to skip detection. Passing
            // notRecognized, the default, makes the method read the type from byte 1.
            var detectedPacketType = packetType
            // Detect packet type
            if (detectedPacketType == PacketType.notRecognized) {
                detectedPacketType = this.getPacketType(firstDataChunk)
            }

            // Readings and ASCII command frames carry their own total length, unsigned, in bytes 2
            // and 3. Every other type has a fixed size taken from PacketTypeHelper.minimumSize.
            val isDynamicSizePacket = detectedPacketType == PacketType.readings || detectedPacketType == PacketType.asciiCommand

            return if (isDynamicSizePacket) {
                // For example, an ASCII command built from the text "AB" stores 8 here: header and
                // type bytes, two length bytes, two text bytes and two CRC bytes. If
                // Bits.getUshort yields null, the size is reported as 0.
                Bits.getUshort(data = firstDataChunk, startIndex = 2)?.toInt() ?: 0
            } else {
                // A type with no entry in minimumSize, including notRecognized, gives 0. Callers
                // must treat 0 as an unknown length, not as an empty packet.
                if (PacketTypeHelper.minimumSize[detectedPacketType] != null) {
                    PacketTypeHelper.minimumSize[detectedPacketType]!!.toInt()
                } else {
                    0
                }
            }
        }

        //// CREATE PACKETS


        /**
         * Creates a new AsciiCommandPacket
         *
         * @param text: Sets desired contents from text
         */
        fun createAsciiCommandPacket(text: String): AsciiCommandPacket {

            var packetBytes: MutableList<Byte> = mutableListOf()
            packetBytes.addAll((header + PacketType.asciiCommand.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())

            // The stored length is the whole frame, not just the text. The six extra bytes cover
            // the header, type, two length bytes and two CRC bytes, matching what getPacketSize
            // reads back.
            val textLen = Ushort(text.length) + Ushort(6)

            packetBytes.addAll(Bits.ushortToByteArray(textLen).toList())
            packetBytes.addAll(text.toByteArray(charset = Charsets.US_ASCII).toList())
            // The CRC is computed over everything appended so far and added last. create later
            // drops these two bytes and recomputes over the rest, so nothing may be appended after
            // this line.
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as AsciiCommandPacket
        }

        /**
         * Creates a DeviceIdPacket
         *
         * @param serialNumber: Manually sets meter SN
         */
        fun createDeviceIdPacket(serialNumber: String): DeviceIdPacket {
            var packetBytes: MutableList<Byte> = mutableListOf()
            packetBytes.addAll((header + PacketType.deviceID.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())
            // The serial number is encoded as a fixed 8-character field, so the bytes after it sit
            // at fixed offsets.
            packetBytes.addAll(Bits.stringWithNullCharacters(serialNumber, 8).toByteArray(charset = Charsets.US_ASCII).toList())

            // Two zero bytes and a zero unsigned short fill the rest of the payload, giving it the
            // fixed length the DeviceIdPacket parser expects.
            packetBytes.add(Ubyte(0).byteValue())
            packetBytes.add(Ubyte(0).byteValue())
            packetBytes.addAll(Bits.ushortToByteArray(Ushort(0)).toList())
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as DeviceIdPacket
        }

        /**
         * Creates a MetadataPacket
         *
         * @param deviceName: Sets custom device name
         * @param siteName: Sets custom site name
         * @param nodeElevation: Manually sets custom node elevation
         * @param sensorElevation: Manually sets custom sensor elevations
         */
        fun createMetadataPacket(deviceName: String, siteName: String, nodeElevation: Short, sensorElevation: Array<Short>): MetadataPacket {
            val sensorElevations = mutableListOf<Short>()

            // Copies up to the first 16 elevations and fills the remaining slots with 0. For
            // example, three inputs give three values followed by thirteen zeros, so the payload
            // always holds 16 elevation slots.
            for (i in 0..(15)) {
                if (i < sensorElevation.size) {
                    sensorElevations.add(sensorElevation[i])
                } else {
                    sensorElevations.add(0)
                }
            }

            // More than 16 elevations is rejected rather than truncated. The loop above only reads
            // the first 16, so this check is what reports the extra entries.
            if (sensorElevation.size > 16) {
                throw InvalidPropertiesFormatException("Invalid format")
            }

            var packetBytes: MutableList<Byte> = mutableListOf()

            packetBytes.addAll((header + PacketType.metadata.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())
            // The names are encoded as UTF-8, unlike the ASCII fields in the other builders. Any
            // non-ASCII character takes more than one byte, so the field's byte width then exceeds
            // its 18 or 22 characters.
            packetBytes.addAll(Bits.stringWithNullCharacters(deviceName, 18).toByteArray(charset = Charsets.UTF_8).toList())
            packetBytes.addAll(Bits.stringWithNullCharacters(siteName, 22).toByteArray(charset = Charsets.UTF_8).toList())
            // The node elevation is written before the 16 sensor elevations. Each is a signed
            // short turned into bytes by Bits.shortToByteArray.
            packetBytes.addAll(Bits.shortToByteArray(nodeElevation).toList())

            packetBytes.addAll(sensorElevations.map { e -> Bits.shortToByteArray(e).toList() }.flatten())
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as MetadataPacket
        }

        /**
         * Creates a MeasurementPacket
         *
         * @param interval: Sets measurement interval
         * @param timeSlot: Sets measurement time slot
         */
        fun createMeasurementPacket(interval: Ushort, timeSlot: Ubyte): MeasurementPacket {
            var packetBytes: MutableList<Byte> = mutableListOf()

            packetBytes.addAll((header + PacketType.measurement.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())
            packetBytes.addAll(Bits.ushortToByteArray(interval).toList())
            // The time slot takes one byte and is followed by a single zero byte, so the payload
            // is four bytes in all.
            packetBytes.add(timeSlot.byteValue())
            packetBytes.add(0)
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as MeasurementPacket
        }

        /**
         * Returns a default-constructed PingPacket without building bytes or calling create, so
         * its contents come only from the PingPacket constructor.
         */
        fun createPingPacket(interval: Ushort, timeSlot: Ubyte):  PingPacket {
            return PingPacket()
        }

        /**
         * Creates a SensorConfigPacket
         *
         * @param sensorIDs: Sets the arrays of sensor ids
         */
        fun createSensorConfigPacket(sensorIDs: Array<Ubyte>): SensorConfigPacket {

            var packetBytes: MutableList<Byte> = mutableListOf()
            packetBytes.addAll((header + PacketType.sensorConfig.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())

            // Writes exactly 18 sensor ID slots. Missing IDs are written as 0, and IDs beyond the
            // eighteenth are dropped without an error.
            for (i in 0..(17)) {
                var sensorNum = Ubyte(0)
                if (sensorIDs.size > i) {
                    sensorNum = sensorIDs[i]
                }
                packetBytes.add(sensorNum.byteValue())
            }

            // Two zero bytes follow the sensor slots before the CRC, keeping the payload at its
            // fixed length.
            packetBytes.add(0)
            packetBytes.add(0)
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as SensorConfigPacket
        }


        /**
         * Creates a CellularConfigPacket
         *
         * @param reportTimes: Sets custom report times
         * @param apn:  Custom apn
         * @param apnUser: Custom user
         * @param apnPass: PW for APN
         * @param prefMCC: Preferred MCC
         * @param prefMNC: Preferred MNC
         * @param forceCarrier: Whether to force carrier or not
         */
        fun createCellularConfigPacket(
            reportTimes: Uint,
            apn: String,
            apnUser: String,
            apnPass: String,
            prefMCC: Ushort,
            prefMNC: Ushort,
            forceCarrier: Boolean,
        ): CellularConfigPacket {

            var packetBytes: MutableList<Byte> = mutableListOf()
            packetBytes.addAll((header + PacketType.cellularConfig.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())

            // Field order is fixed: report times (unsigned int), APN (40), user (20), password
            // (20), preferred MCC and MNC (unsigned shorts), the force flag and one zero byte.
            packetBytes.addAll(Bits.uintToByteArray(reportTimes).toList())
            packetBytes.addAll(Bits.stringWithNullCharacters(apn, 40).toByteArray(charset = Charsets.US_ASCII).toList())
            packetBytes.addAll(Bits.stringWithNullCharacters(apnUser, 20).toByteArray(charset = Charsets.US_ASCII).toList())
            packetBytes.addAll(Bits.stringWithNullCharacters(apnPass, 20).toByteArray(charset = Charsets.US_ASCII).toList())
            packetBytes.addAll(Bits.ushortToByteArray(prefMCC).toList())
            packetBytes.addAll(Bits.ushortToByteArray(prefMNC).toList())

            // The boolean is stored as a single byte, 1 for true and 0 for false.
            if (forceCarrier) {
                packetBytes.add(1)
            } else {
                packetBytes.add(0)
            }

            packetBytes.add(0)
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as CellularConfigPacket
        }


        /**
         * Creates a RequestPacket
         *
         * @param packetType: The type of packet requested
         * @param param1: First request parameter
         * @param param2: Second request parameter
         * @param requestingDeviceType: Requesting device type
         * @param dependentSN: Serial number of the dependent device
         */
        fun createRequestPacket(packetType: PacketType, param1: Ushort = Ushort(0), param2: Ushort = Ushort(0), requestingDeviceType: Ubyte = Ubyte(190), dependentSN: String = ""): RequestPacket {

            var packetBytes: MutableList<Byte> = mutableListOf()
            // The frame's own type is always request. The type being asked for goes into the
            // payload below, after the requesting device byte.
            packetBytes.addAll((header + PacketType.request.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())

            packetBytes.add(requestingDeviceType.byteValue())

            // Every byte of the requested type's rawValue is appended, so a multi-character
            // rawValue would shift the parameters and the serial number field.
            packetBytes.addAll(packetType.rawValue.toByteArray(charset = Charsets.US_ASCII).toList())
            packetBytes.addAll(Bits.ushortToByteArray( param1 ).toList())
            packetBytes.addAll(Bits.ushortToByteArray( param2 ).toList())
            packetBytes.addAll(Bits.stringWithNullCharacters( dependentSN, 8 ).toByteArray(charset = Charsets.US_ASCII).toList())
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as RequestPacket
        }


        /**
         * Creates a new firmware packet
         *
         * @param firmwareImage: The data to be sent
         * @param fragmentID: The ith fragment
         * @param packetType: FirmwareXL, Firmware or FirmwareSmall
         */
        fun createUpdateFirmwarePacket(firmwareImage: ByteArray, fragmentID: Ushort, packetType: PacketType): Packet {

            var packetBytes: MutableList<Byte> = mutableListOf()
            packetBytes.addAll((header + packetType.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())

            var fragmentSize: Int

            // Each firmware packet type carries a fixed payload size: 64, 128 or 512 bytes. Any
            // other type is rejected, so the frame always matches one of the three firmware
            // parsers.
            when (packetType) {
                PacketType.firmware -> fragmentSize = 128
                PacketType.firmwareSmall -> fragmentSize = 64
                PacketType.firmwareXL -> fragmentSize = 512
                else -> throw InvalidPropertiesFormatException("Incorrect type")
            }

            packetBytes.addAll(Bits.ushortToByteArray(fragmentID).toList())
            // The fragment ID selects a window of the image. For example, with a 300-byte image
            // and the 128-byte type, fragment 2 covers bytes 256 to 383. That limit passes the
            // image end, so 84 padding bytes are needed and only 44 image bytes are copied.
            val location = fragmentID.intValue() * fragmentSize
            val limit = location + fragmentSize
            // A start past the image end is rejected. In the 300-byte example, fragment 3 would
            // start at 384 and throw.
            if (location > firmwareImage.size) {
                throw InvalidPropertiesFormatException("Invalid format")
            }

            // The last fragment is padded with zeros up to the full fragment size
            var padZerosLen = 0
            if (limit > firmwareImage.size) {
                padZerosLen = limit - firmwareImage.size
                fragmentSize -= padZerosLen
            }
            // The copy length has already been reduced by the padding, so Bits.subByteArray is
            // never asked to read past the image end.
            packetBytes.addAll(Bits.subByteArray(firmwareImage, location, fragmentSize).toList())

            if (padZerosLen > 0) {
                packetBytes.addAll(ByteArray(padZerosLen).toList())
            }
            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            // The result is returned as the base Packet type, because its concrete class depends
            // on the packetType passed in.
            return this.create(packetBytes.toByteArray())
        }


        /**
         * Creates a new CommandPacket
         *
         * @param command: Command to send to the meter
         * @param param1: param1
         * @param param2: param2
         * @param param3: param3
         * @param param4: param4
         */
        fun createCommandPacket(command: Ushort, param1: Ushort, param2: Ushort, param3: Ushort = Ushort(0), param4: Ushort = Ushort(0)): CommandPacket {

            var packetBytes: MutableList<Byte> = mutableListOf()
            packetBytes.addAll((header + PacketType.command.rawValue).toByteArray(charset = Charsets.US_ASCII).toList())

            // The command and its four parameters are written as five consecutive unsigned shorts.
            // Unused trailing parameters default to 0, so the frame length never changes.
            packetBytes.addAll(Bits.ushortToByteArray(command).toList())
            packetBytes.addAll(Bits.ushortToByteArray(param1).toList())
            packetBytes.addAll(Bits.ushortToByteArray(param2).toList())
            packetBytes.addAll(Bits.ushortToByteArray(param3).toList())
            packetBytes.addAll(Bits.ushortToByteArray(param4).toList())

            packetBytes.addAll(Bits.crc16Data(packetBytes.toByteArray(), false).toList())

            return this.create(packetBytes.toByteArray()) as CommandPacket
        }

    }
}
