/*
 * Drives the app's startup under Robolectric and checks how the firmware manager brings its local
 * Firmware folder in line with the firmware server stub. Each test clears the shared Crashlytics
 * log, prepares the folder and host, and then calls start. start launches MainActivity and pumps
 * the host until a predicate on the log holds. The first test checks that an older logger file
 * gets a newer download while an up-to-date sensor file is left alone. The second stops the server
 * and checks that failures are logged, the file map stays empty and the Connect screen still
 * appears.
 */
package com.telderen.dataloggerutility.manager

import android.Manifest
import android.preference.PreferenceManager
import com.crashlytics.android.Crashlytics
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.common.Constants
import com.telderen.dataloggerutility.connect.ConnectFragment
import com.telderen.sensors.VersionNumber
import com.telderen.stubs.AndroidHost
import com.telderen.stubs.FirmwareServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * J11: at start the app reads its Firmware folder and asks the firmware server stand-in for newer
 * files.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareFileManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val folder = File(app.filesDir, "Firmware")

    /** Starts the app as a user would and lets it run until the log shows both types were asked about. */
    private fun start(host: AndroidHost, done: (List<String>) -> Boolean): MainActivity {
        // Both the permission and the tutorial flag must be set before the activity is built,
        // because setup() runs onCreate, onStart and onResume at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.defaults.TUTORIAL_SHOWN, true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var waited = 0
        // The log is read under its own lock because startup work may append to it while the test
        // reads it. The loop is bounded by counted host steps (at most 200 of 50 ms), not by wall
        // time.
        while (!synchronized(Crashlytics.logged) { done(Crashlytics.logged) } && waited < 10000) {
            host.run(50)
            waited += 50
        }
        // Checks the predicate again, so that running out of steps fails the test instead of
        // returning an activity that is only half started.
        assertTrue(synchronized(Crashlytics.logged) { done(Crashlytics.logged) })
        return activity
    }

    @Test
    fun newerFileIsDownloadedAndUpToDateOneLeft() {
        synchronized(Crashlytics.logged) { Crashlytics.logged.clear() }
        folder.mkdirs()
        // The local copy has the server file's bytes but an older version in its name (3.05
        // against 3.10), so only the name makes it look out of date.
        File(FirmwareServer.folder, "192.310.txt").copyTo(File(folder, "192.305.txt"))
        File(folder, "s103.102.txt").writeText("kept")
        // What a failed download left behind is not kept.
        File(folder, "192.310.txt.zentra").writeText("partial")
        val host = AndroidHost(app)

        // Waiting for the sensor type's up-to-date line means the logger check has also had its
        // turn, per start's stopping rule.
        val files = start(host) { log -> log.any { it.contains("up-to-date for device s103") } }.firmwareFileManager!!.firmwareFiles

        // The downloaded file must match the server copy byte for byte and sit under the server's
        // name.
        assertArrayEquals(File(FirmwareServer.folder, "192.310.txt").readBytes(), File(folder, "192.310.txt").readBytes())
        assertEquals(0, files["192"]!!.version.compareTo(VersionNumber("3.10")))
        assertEquals("kept", File(folder, "s103.102.txt").readText())
        assertEquals(File(folder, "s103.102.txt"), files["s103"]!!.file)
    }

    @Test
    fun serverDownIsLoggedAndAppGoesOn() {
        synchronized(Crashlytics.logged) { Crashlytics.logged.clear() }
        val host = AndroidHost(app)
        // The server is stopped before the activity starts, so every request made at startup
        // fails.
        FirmwareServer.stop()

        // One failure line is expected for each of the two firmware types.
        val activity = start(host) { log -> log.count { it.contains("Failed to request or download firmware file") } == 2 }

        assertTrue(activity.firmwareFileManager!!.firmwareFiles.isEmpty())
        // A failed firmware check must not keep the app from reaching its Connect screen.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ConnectFragment)
    }
}
