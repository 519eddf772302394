package com.telderen.dataloggerutility.model

import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.sensors.VersionNumber
import com.telderen.stubs.logger.StandInLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unsigned.Ubyte
import unsigned.Ushort

@RunWith(RobolectricTestRunner::class)
class DeviceUpdateTest {

    @Test
    fun eachPacketTypeSetsWhatItCarries() {
        // The stand-in's answers are the packets a logger sends; Orchard has cellular on.
        val logger = StandInLogger.load().first { it.name == "Orchard" }
        // The device starts with an unrecognised type and an empty serial number, so the deviceID
        // answer alone sets them.
        val device = Device(logger.device, -70, -59, RuntimeEnvironment.getApplication(), DeviceType.notRecognized, 0, "")
        fun feed(request: Packet) {
            // As received: the answer's bytes parsed back.
            val answer = PacketFactory.create(logger.answer(request)!!.data())
            // The PacketRequest carries the original request, so update can see which params were
            // asked for.
            device.update(answer, PacketRequest(request, answer.type, PacketReceiver.BluetoothManager))
        }
        fun ask(type: PacketType, param: Int = 0) = feed(PacketFactory.createRequestPacket(type, Ushort(param), Ushort(param)))
        fun ascii(text: String) = feed(PacketFactory.createAsciiCommandPacket(text))

        ask(PacketType.deviceID)
        assertEquals(listOf("z6-01002", DeviceType.zl6, true, true), listOf(device.serialNumber, device.type, device.radioEnabled, device.cellularEnabled))
        ask(PacketType.measurement)
        assertEquals(60, device.measurementInterval.minutes)
        ask(PacketType.metadata)
        assertEquals(listOf("Orchard", "Block B", (-200).toShort()), listOf(device.name, device.siteName, device.elevation.rawSensorElevations[0]))
        ascii("get -ver")
        assertEquals(0, device.firmwareVersion!!.compareTo(VersionNumber("2.1.0")))
        ascii("dump enum used")
        assertEquals(listOf(6000, 8192), listOf(device.usedBytes, device.totalBytes))
        ask(PacketType.location)
        assertEquals(0.0, device.latitude!!, 0.0)
        ask(PacketType.cellularConfig)
        assertEquals("internet", device.cellularSettings!!.apn.trim('\u0000', ' '))

        // Only readings asked for with both params 0xFFFF rebuild the sensors.
        ask(PacketType.readings, 1)
        assertTrue(device.sensors.isEmpty())
        ask(PacketType.readings, 0xFFFF)
        // The sensor number 252 comes from the sensor ids carried in the readings answer.
        assertEquals(listOf(252), device.sensors.map { it.number })
        assertEquals(0.369, device.sensors[0].measurements[0].processed, 1e-9)
        assertEquals(40.0, device.battery!!.measurements[0].raw, 0.0)
        // A sensor version of 0xFFFF leaves the version unknown.
        ask(PacketType.sensorMeta)
        assertNull(device.sensors[0].sensorFirmware)

        // A new sensor list keeps the raw values by position, skipping empty ports.
        device.update(PacketFactory.createSensorConfigPacket(arrayOf(Ubyte(251), Ubyte(0), Ubyte(252))), PacketRequest(logger.answer(PacketFactory.createRequestPacket(PacketType.deviceID))!!, PacketType.sensorConfig, PacketReceiver.BluetoothManager))
        assertEquals(listOf(251, 252), device.sensors.map { it.number })
        assertEquals(10000.0, device.sensors[0].measurements[0].raw, 0.0)
    }
}
