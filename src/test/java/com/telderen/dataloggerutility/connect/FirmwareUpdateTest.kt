/*
 * Checks firmware updates end to end. A newer logger or sensor file is sent until the logger holds
 * its whole image. A damaged file ends in the invalid-file message and can be retried, and a
 * dropped link leaves no failing work behind. The manager's own failure and time-limit states are
 * checked too. openUpdate connects and opens the update screen from the device view. The
 * whole-file helper compares the logger's received bytes with the image converted from the same
 * file. The last test drives UpdateFirmwareManager directly, without the UI.
 */
package com.telderen.dataloggerutility.connect

import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.manager.UpdateFirmwareManager
import com.telderen.dataloggerutility.manager.UpdateFirmwareState
import com.telderen.packets.PacketType
import com.telderen.packets.utils.FirmwareUtility
import com.telderen.stubs.FirmwareServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {

    private fun openUpdate(app: AppDriver) {
        app.connect("North Field")
        // The button is found by the formatted update text with ZL6 filled in, so it must match
        // the device view's text exactly.
        app.tap(app.activity.getString(R.string.device_Update_firmware_formatted, "ZL6"))
        assertTrue(app.fragment is StartFirmwareUpdateFragment)
    }

    /** Waits for the update to succeed and checks that the logger holds the file's whole image. */
    private fun assertLoggerReceivesTheWholeFile(app: AppDriver, fileName: String) {
        val received = app.logger("North Field").firmware
        // The app shows success once it has sent the last fragment; the logger takes it a moment later.
        assertTrue(app.runUntil(30000) { app.activity.getString(R.string.firmware_Success) in app.texts() && received.finished })
        val file = File(FirmwareServer.folder, fileName)
        val image = FirmwareUtility.convertTiHexToImage(file.name, file.readText())
        // The logger's buffer is compared over the image's length only, so bytes past the image do
        // not count.
        assertArrayEquals(image, received.image.copyOf(image.size))
    }

    @Test
    fun newerFileIsSentToTheLoggerToTheEnd() {
        val app = AppDriver()
        openUpdate(app)
        app.tap(R.id.firmware_start_update_button)
        assertLoggerReceivesTheWholeFile(app, "192.310.txt")
    }

    @Test
    fun sensorDetailsOfferTheNewerSensorFileAndSendIt() {
        val app = AppDriver()
        app.connect("North Field")
        app.tap("TEROS 12 Moisture/Temp/EC")
        app.tap(app.activity.getString(R.string.sensor_Update_Firmware))
        app.tap(R.id.firmware_start_update_button)
        assertLoggerReceivesTheWholeFile(app, "s103.102.txt")
    }

    @Test
    fun damagedFileEndsAsInvalidThenTryAgainAndCloseWork() {
        val app = AppDriver()
        openUpdate(app)
        // Every firmware file whose name starts with 192. is overwritten with text that is not a
        // readable image, so whichever one the app picks is damaged.
        val files = File(app.app.filesDir, "Firmware").listFiles()!!.filter { it.name.startsWith("192.") }
        files.forEach { it.writeText("@C400\nZZ\nq\n") }
        app.tap(R.id.firmware_start_update_button)
        val invalid = app.activity.getString(R.string.firmware_Invalid_firmware_file)
        assertTrue(app.runUntil(30000) { invalid in app.texts() })
        // Closed after the failure, a new start shows its dialog again.
        app.tap(R.id.update_firmware_close)
        assertFalse(invalid in app.texts())
        app.tap(R.id.firmware_start_update_button)
        assertTrue(app.runUntil(30000) { invalid in app.texts() })

        // With the file whole again, Try again runs the update to its end, and Close closes.
        files.forEach { File(FirmwareServer.folder, "192.310.txt").copyTo(it, overwrite = true) }
        app.tap(R.id.update_firmware_try_again)
        val success = app.activity.getString(R.string.firmware_Success)
        assertTrue(app.runUntil(30000) { success in app.texts() })
        app.tap(R.id.update_firmware_close)
        assertFalse(success in app.texts())
    }

    @Test
    fun droppedLinkDuringAnUpdateLeavesNoTickBehind() {
        val app = AppDriver()
        openUpdate(app)
        // Uncaught exceptions from any thread are collected instead of ending the run; finally
        // puts the previous handler back.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // The logger goes quiet and then out of range while the update waits for it.
            app.logger("North Field").answers = false
            app.tap(R.id.firmware_start_update_button)
            assertTrue(app.runUntil(30000) { app.activity.getString(R.string.firmware_Requesting_update) in app.texts() })
            app.logger("North Field").drop()
            // The screen goes; its progress ticks must not run on without it.
            assertTrue(app.runUntil(30000) { app.fragment is ConnectFragment })
            // runUntil must time out after 2 s with the list still empty, meaning the update's
            // leftover work raised nothing.
            assertFalse(app.runUntil(2000) { crashes.isNotEmpty() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun silentLoggerAndTheTimeLimitEndTheUpdate() {
        val manager = UpdateFirmwareManager(RuntimeEnvironment.getApplication())
        // Puts the manager in the requestedUpdate state with a 300-byte image, as if it had asked
        // the logger to start.
        manager.firmwareImage = ByteArray(300)
        manager.state = UpdateFirmwareState.requestedUpdate
        // A missing reply to the command in that state means the update could not start.
        manager.didFailToReceivePacket(PacketType.command)
        assertEquals(UpdateFirmwareState.updateCouldNotStart, manager.state)

        // Even after that failure, the timer sets timedOut when it runs out; the 1.5 s sleep waits
        // past the 1 given to it.
        manager.startTimer(1)
        Thread.sleep(1500)
        assertEquals(UpdateFirmwareState.timedOut, manager.state)
    }
}
