/*
 * Checks the firmware rules directly, without starting an activity. It covers file-name parsing
 * for logger and sensor firmware, VersionNumber ordering, and update flags on a Device and its
 * sensor against a FirmwareFileManager. It also checks which fragment request completes an
 * UpdateFirmwareManager update. Files are given to the manager by name only; none are created on
 * disk.
 */
package com.telderen.dataloggerutility.manager

import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.LoggerFirmware
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.model.SensorFirmware
import com.telderen.packets.DeviceHelper
import com.telderen.packets.DeviceType
import com.telderen.packets.PacketType
import com.telderen.sensors.SensorFactory
import com.telderen.sensors.VersionNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unsigned.Ubyte
import unsigned.Ushort
import java.io.File

/** The rules that firmware files and updates rest on. */
@RunWith(RobolectricTestRunner::class)
class FirmwareRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The logger type is looked up by the same number that logger firmware file names start with.
     */
    private val logger192 = DeviceHelper.dictionary[Ubyte(192)]!!

    private fun v(text: String) = VersionNumber(text)

    @Test
    fun fileNamesGiveTypeAndVersion() {
        // "<device number>.<version>": the piece after the first dot is the version, "310" = 3.10.
        val (deviceType, version) = LoggerFirmware.parse("192.310.txt")
        assertEquals(logger192, deviceType)
        assertEquals(0, version.compareTo(v("3.10")))
        // 17 has no entry in the device dictionary, so parsing gives notRecognized instead of
        // throwing.
        assertEquals(DeviceType.notRecognized, LoggerFirmware.parse("17.310.txt").first)

        val sensor = SensorFirmware(File("s103.102.txt"))
        assertEquals("s103", sensor.type)
        assertEquals(0, sensor.version.compareTo(v("1.02")))
        // A name without the leading "s" parses to the type "255".
        assertEquals("255", SensorFirmware.parse("103.102.txt").first)
    }

    @Test
    fun versionsCompareMajorThenMinorThenSub() {
        // 3.10 against 3.05: the majors are equal and the minor 10 beats 5, even though "305"
        // looks larger as a number.
        assertTrue(v("3.10") > v("305"))       // "305" is 3.05
        assertTrue(v("2.0") > v("1.99"))
        assertTrue(v("1.2") < v("1.2.0"))      // an unknown sub sorts below 0
        // Dotted and undotted forms of the same version compare equal.
        assertEquals(0, v("1.02").compareTo(v("102")))
    }

    @Test
    fun updateIsOfferedOnlyForNewerFile() {
        // The manager's file map is filled from the two names, one logger type and one sensor
        // type.
        val files = FirmwareFileManager(app)
        files.addFirmwareFrom(File("192.310.txt"))
        files.addFirmwareFrom(File("s103.102.txt"))
        val device = Device(null, 0, 0, app, logger192, 0, "")
        val sensor = SensorFactory.make(103)
        device.sensors.add(sensor)

        // Device 3.05 is below the 3.10 file, so an update is offered. Sensor 1.02 equals its
        // file, so none is offered.
        device.firmwareVersion = v("3.05")
        sensor.sensorFirmware = v("1.02")
        device.setFirmwareUpdateAvailabilities(files)
        assertTrue(device.isFirmwareUpdateAvailable)
        assertFalse(sensor.isFirmwareUpdateAvailable)

        // The versions are swapped: the device now equals its file and the sensor's 1.01 is below
        // 1.02. Each flag is set again only when setFirmwareUpdateAvailabilities is called.
        device.firmwareVersion = v("3.10")
        sensor.sensorFirmware = v("1.01")
        device.setFirmwareUpdateAvailabilities(files)
        assertFalse(device.isFirmwareUpdateAvailable)
        assertTrue(sensor.isFirmwareUpdateAvailable)
    }

    @Test
    fun lastFragmentIsTheOneHoldingTheImagesLastByte() {
        // 1100 bytes: fragments of 64, 128 and 512 bytes end at ids 17, 8 and 2 (the last padded);
        // 1024 bytes of 128 end at id 7.
        for ((type, size, last) in listOf(Triple(PacketType.firmwareSmall, 1100, 17), Triple(PacketType.firmware, 1100, 8),
                Triple(PacketType.firmwareXL, 1100, 2), Triple(PacketType.firmware, 1024, 7))) {
            // A fresh manager for each case, so every case starts from notStarted.
            val manager = UpdateFirmwareManager(app)
            manager.firmwareImage = ByteArray(size)
            // Requesting the id just before the last must not finish the update. Worked: 1100/64
            // gives 18 fragments (ids 0..17), 1100/128 gives 9 (ids 0..8), 1100/512 gives 3 (ids
            // 0..2), and 1024/128 gives exactly 8 (ids 0..7).
            manager.didReceivePacket(PacketType.request, PacketReceiver.UpdateFirmwareManager, type, Ushort(last - 1), Ushort(0), null)
            assertEquals(UpdateFirmwareState.notStarted, manager.state)
            manager.didReceivePacket(PacketType.request, PacketReceiver.UpdateFirmwareManager, type, Ushort(last), Ushort(0), null)
            assertEquals(UpdateFirmwareState.success, manager.state)
        }
    }
}
