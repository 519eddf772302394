/*
 * The start: launches MainActivity in Robolectric, the app's host here, through AndroidHost, lets
 * it run a few seconds as a user with Bluetooth on who allows location, with the stand-in loggers
 * (stubs/logger) on the air, then prints what the
 * screen shows and writes a PNG of it (target/start.png). It is not a test.
 */
package com.telderen.stubs

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telderen.dataloggerutility.MainActivity
import com.telderen.stubs.logger.StandInLogger
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(AppStartRun::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartRun {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val host = AndroidHost(app)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        StandInLogger.advertiseAll()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The user allows the location permission that the app asks for.
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null) {
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        host.run(3000)

        // Of the activities the app started (the permission prompt among them), the tutorial.
        val tutorial = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
        if (tutorial != null) {
            val tutorialActivity = Robolectric.buildActivity(Class.forName(tutorial.component!!.className) as Class<Activity>, tutorial).setup().get()
            host.run(500)
            show(tutorialActivity, "target/start-tutorial.png")
        }
        show(activity, "target/start.png")
    }

    private fun show(activity: Activity, png: String) {
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        printTexts(activity.window.decorView)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to $png")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
