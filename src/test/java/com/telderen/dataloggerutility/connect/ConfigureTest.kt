/*
 * Drives the app through one logger's configure screens end to end and checks what the Orchard
 * logger holds afterwards. The single test connects through AppDriver and finds fields by their
 * current text. It picks spinner items, taps the morning clock and saves, then reads back the
 * logger's own fields and its cellular settings. The helpers below walk the activity's whole view
 * tree and run the app for a short time after each action. They also rebind RecyclerView rows the
 * way scrolling does. A system property switches Robolectric to real spinner selection before the
 * test, and restore() clears it and resets the depth unit.
 */
package com.telderen.dataloggerutility.connect

import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.R
import com.telderen.sensors.DataTypes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A tall screen, so every row of the configure screens and both clock views are laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ConfigureTest {
    /**
     * The depth unit preference, found by its title; first throws while the class is built if no
     * such type exists.
     */
    private val depthUnits = DataTypes.preferenceTypes.first { it.preferenceTitle == "Installation Height/Depth" }
    private lateinit var app: AppDriver

    // Robolectric's own spinner calls onItemSelected without a view and never moves the selection.
    @Before fun realSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }

    /**
     * Clears the spinner property and sets depth back to centimetres, so the inches stored by this
     * test do not carry into later ones.
     */
    @After fun restore() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
        depthUnits.setPreferred(depthUnits.options.first { it.preferenceString == "cm (Centimeters)" })
    }

    @Test
    fun configuredChangesReachLoggerAndDeviceView() {
        // Stores inches as the depth unit before AppDriver starts, so the app shows depths in
        // inches from the first screen, as the "Depth (in)" title check below confirms.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(depthUnits.userDefaultKey, "in (Inches)").commit()
        app = AppDriver()
        // Waits for the scan to list Orchard before connecting to it.
        until { "Orchard" in app.texts() }
        app.connect("Orchard")
        until { app.fragment is DeviceViewFragment }
        val logger = app.logger("Orchard")
        configure()
        recycle(1, 2)  // the name's row shows the site and then the name again
        // A name that is too long must be refused on save with a toast and with no packet sent,
        // which the received counts before and after the save check.
        edit("Orchard", "Orchard name too long")
        val sent = logger.received.size
        save()
        assertEquals("The device name is too long.", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, logger.received.size)

        // Edits find fields by the text they show now, so the old value here is the rejected name
        // typed above.
        edit("Orchard name too long", "Cherry Orchard")
        edit("Block B", "Block C")
        app.tap("60 minutes")
        // Choosing 30 minutes on the first spinner of the interval screen reaches the logger as
        // 1800, that is 30 × 60 s.
        choose(views<Spinner>().first(), "30 minutes")
        back()
        app.tap("Port 1")
        app.activity.findViewById<View>(R.id.action_search).performClick()
        // With submit false the query only filters; app.run gives the filter time before the
        // matching sensor row is tapped.
        views<SearchView>().first().setQuery("5tm", false)
        app.run(300)
        app.tap("5TM Moisture/Temp")
        app.tap("Installation depths")
        assertEquals("Depth (in)", app.activity.title)
        recycle(1, 0)  // the sensor's row shows the logger and then the sensor again
        edit("-7", "-10")  // -200 mm shows as -7 in
        back()
        app.tap("Cellular settings")
        edit("internet", "m2m.example")
        // User and password are set by view id rather than by their current text.
        app.activity.findViewById<EditText>(R.id.apn_user_edit_text).setText("bob")
        app.activity.findViewById<EditText>(R.id.apn_password_edit_text).setText("secret")
        choose(app.activity.findViewById(R.id.upload_spinner), "Once per hour")
        val clock = app.activity.findViewById<View>(R.id.clock_view_am)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))  // between 2 and 3 o'clock
            clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, clock.width / 2f + 58, clock.height / 2f - 15, 0))
        back()
        save()
        // A valid save returns to the device view once the logger has taken the changes.
        until { app.fragment is DeviceViewFragment }

        // The logger now holds 1800 s, a single sensor id for Port 1, and -254 as its second
        // elevation, which is -10 in × 25.4 mm, while the first stays 0.
        assertTrue(app.texts().containsAll(listOf("Cherry Orchard", "30 minutes", "5TM Moisture/Temp", "40%")))
        assertEquals(listOf("Cherry Orchard", "Block C", 1800, listOf(0x78), listOf(0, -254)),
                listOf(logger.name, logger.site, logger.interval, logger.sensorIds, logger.elevations.take(2)))
        // Cellular values are compared as strings; reportTimes must have bits 24 and 2 set, that
        // is 16777216 + 4 = 16777220.
        assertEquals(listOf("${(1L shl 24) + (1L shl 2)}", "m2m.example", "bob", "secret", "1"),
                listOf("reportTimes", "apn", "user", "password", "forceCarrier").map { logger.cellular!!.get(it).toString() })

        // Configuring and saving with nothing changed must go straight back to the device view
        // without sending any packet.
        val before = logger.received.size
        configure()
        save()
        assertTrue(app.fragment is DeviceViewFragment)
        assertEquals(before, logger.received.size)

        configure()
        edit("Block C", "Block D")
        // With the logger silent, the save fails only after the app's retries, and the screen must
        // stay on the configure fragment.
        logger.answers = false
        save()
        until { ShadowToast.getTextOfLatestToast() == "Could not save the changes." }  // after the app's retries, 14 s
        assertEquals("Could not save the changes.", ShadowToast.getTextOfLatestToast())
        assertTrue(app.fragment is ConfigureDeviceFragment)
    }

    /** Lets the app run until the condition holds, for at most 40 s of real time. */
    private fun until(condition: () -> Boolean) {
        // Each round advances the app 200 ms; when time runs out it returns quietly, and the
        // assertions after each call report the failure.
        val start = System.currentTimeMillis()
        while (!condition() && System.currentTimeMillis() - start < 40_000) app.run(200)
    }

    /**
     * A depth-first list of a view and all its descendants, parent before children. Hidden views
     * are included, so callers filter on isShown where it matters.
     */
    private fun all(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Every view of type T in the activity window, in tree order.
     */
    private inline fun <reified T : View> views(): List<T> = all(app.activity.window.decorView).filterIsInstance<T>()

    /**
     * Sets the first shown EditText whose text equals old; first throws if none matches, which
     * fails the test at that step.
     */
    private fun edit(old: String, new: String) = views<EditText>().first { it.isShown && it.text.toString() == old }.setText(new)

    private fun choose(spinner: Spinner, text: String) {
        // Selects the first item whose toString equals text, then runs the app so the selection's
        // effects happen; throws if no item matches.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it).toString() == text })
        app.run(300)
    }

    /** Binds a row's holder to another row and back, as scrolling does when it recycles rows. */
    @Suppress("UNCHECKED_CAST")
    private fun recycle(row: Int, other: Int) {
        // Only the shown list counts, so a hidden screen's RecyclerView earlier in the tree is not
        // picked.
        val list = views<RecyclerView>().first { it.isShown }
        // The row must be laid out; !! fails the test if it has no holder.
        val holder = list.findViewHolderForAdapterPosition(row)!!
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).apply { bindViewHolder(holder, other); bindViewHolder(holder, row) }
    }

    /**
     * Each action helper runs the app for 300 ms afterwards, so the result is on screen before the
     * next step.
     */
    private fun configure() = app.activity.findViewById<View>(R.id.configure_layout).performClick().also { app.run(300) }

    /**
     * Clicks the save menu item through Robolectric's shadow of the activity.
     */
    private fun save() = shadowOf(app.activity).clickMenuItem(R.id.save_menu_item).also { app.run(300) }

    private fun back() = app.activity.onBackPressed().also { app.run(300) }
}
