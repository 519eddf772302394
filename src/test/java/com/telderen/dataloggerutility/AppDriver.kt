package com.telderen.dataloggerutility

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.preference.PreferenceManager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telderen.dataloggerutility.common.Constants
import com.telderen.dataloggerutility.connect.DeviceViewFragment
import com.telderen.stubs.AndroidHost
import com.telderen.stubs.logger.StandInLogger
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app as a user would: Bluetooth on, location allowed, the tutorial already seen, the
 * given switches set and the stand-in loggers on the air. Then taps, reads and waits like a user.
 */
class AppDriver(switches: Map<String, Boolean> = emptyMap(), allowLocation: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    val host: AndroidHost
    val loggers: List<StandInLogger>
    val activity: MainActivity

    init {
        if (allowLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A phone tall enough to list every stand-in logger.
        RuntimeEnvironment.setQualifiers("h900dp")
        val prefs = PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.defaults.TUTORIAL_SHOWN, true)
        switches.forEach { (key, on) -> prefs.putBoolean(key, on) }
        prefs.commit()
        host = AndroidHost(app)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        loggers = StandInLogger.advertiseAll()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        run(1500)
    }

    val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun logger(name: String) = loggers.first { it.name == name }

    fun run(millis: Long, step: Long = 10) = host.run(millis, step)

    /** Runs the app until done() holds or, in real time, millis pass (the app's timers are real time). */
    fun runUntil(millis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) run(100)
        return done()
    }

    /** What the screen shows, an open dialog included. */
    fun texts(): List<String> = roots().flatMap { texts(it) }

    /** Taps the shown view whose text this is (or the nearest clickable view around it). */
    fun tap(text: String) {
        // A user waits a moment for what is still coming, such as a logger not yet listed, and
        // pulls the Connect screen's list to refresh it when it stays empty.
        for (wait in 0 until 150) {
            if (roots().any { find(it, text) != null }) break
            if (wait == 30 || wait == 90) activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.takeIf { it.isShown }?.let {
                ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(it, "mListener").onRefresh()
            }
            run(100)
        }
        click(roots().firstNotNullOfOrNull { find(it, text) } ?: throw AssertionError("No '$text' on screen: ${texts()}"))
    }

    /** Taps the shown view with this id (or the nearest clickable view around it). */
    fun tap(id: Int) {
        click(roots().firstNotNullOfOrNull { root -> root.findViewById<View>(id)?.takeIf { it.isShown } } ?: throw AssertionError("No view $id on screen"))
    }

    private fun click(shown: View) {
        var view: View? = shown
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        run(100)
    }

    /** Taps a logger on the Connect screen and waits, up to 30 s, for its reads and the device view. */
    fun connect(name: String) {
        tap(name)
        runUntil(30000) { fragment is DeviceViewFragment }
        run(500)
    }

    private fun roots(): List<View> = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
