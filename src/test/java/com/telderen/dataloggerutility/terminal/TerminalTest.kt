package com.telderen.dataloggerutility.terminal

import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.telderen.dataloggerutility.AppDriver
import com.telderen.dataloggerutility.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A screen tall enough for all three loggers on the Connect screen.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class TerminalTest {

    private fun AppDriver.terminal() = activity.findViewById<TextView>(R.id.terminal_view).text.toString()
    private fun AppDriver.field() = activity.findViewById<EditText>(R.id.terminal_command_edit_text)
    /**
     * The 300 ms run after each click lets the app act on it before the test looks again.
     */
    private fun AppDriver.press(id: Int) = activity.findViewById<View>(id).performClick().also { run(300) }
    /**
     * Only a dialog that is still showing counts. A dismissed latest dialog reads as null.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun AppDriver.send(command: String) {
        field().setText(command)
        press(R.id.terminal_send_button)
    }

    /** Waits, bounded in real time as the app's timers run, until the terminal ends with this text. */
    private fun AppDriver.showsLast(text: String): Boolean {
        // A 30-second wall-clock limit keeps a missing reply from hanging the test.
        val end = System.currentTimeMillis() + 30000
        while (!terminal().endsWith(text) && System.currentTimeMillis() < end) run(100)
        return terminal().endsWith(text)
    }

    /** Picks an item as a tap in the spinner's list does (the real selection, not Robolectric's shortcut). */
    private fun AppDriver.choose(spinner: Int, position: Int) {
        // The property is set only around this one selection and cleared afterwards, so other
        // spinners keep Robolectric's default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        dialog()!!.findViewById<Spinner>(spinner).setSelection(position)
        run(200)
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    @Test
    fun typedCommandsAndTheSdiDialogGetTheLoggersReplies() {
        val app = AppDriver()
        app.tap("Terminal")
        // Before any logger is connected, the add button opens no dialog.
        app.press(R.id.terminal_add_button)
        assertNull("no dialog without a logger", dialog())
        app.activity.onBackPressed()
        app.run(1500)

        app.connect("North Field")
        app.tap("Terminal")
        val logger = app.logger("North Field")
        // The count of packets received so far lets the check below count only this test's sends.
        val received = logger.received.size
        // An empty command sends nothing: after two more sends the logger has exactly two more
        // packets, and the terminal shows no blank entry.
        app.send("")
        app.send("get -ver")
        assertTrue(app.showsLast("get -ver\nZL6 2.3.1\n"))
        app.send("reboot now")
        assertTrue(app.showsLast("reboot now\nERROR: unknown command\n"))
        assertEquals("get -ver\nZL6 2.3.1\nreboot now\nERROR: unknown command\n", app.terminal())
        assertEquals(received + 2, logger.received.size)

        // Port 2's sensor, read.
        app.press(R.id.terminal_add_button)
        // Port position 1 is port 2, and command position 3 gives ?R0!, as the field check below
        // shows.
        app.choose(R.id.port_spinner, 1)
        app.choose(R.id.sdi_command_spinner, 3)
        app.tap("Add command")
        assertNull(dialog())
        assertEquals("sdicmd 2 ?R0!", app.field().text.toString())
        app.press(R.id.terminal_send_button)
        assertTrue(app.showsLast("ERROR: unknown command\nsdicmd 2 ?R0!\n0+7500\n"))

        // Port 1's sensor identifies itself; closing the dialog leaves the field as it was.
        app.press(R.id.terminal_add_button)
        // The port spinner is left at position 0, which gives port 1; command position 0 gives
        // ?I!.
        app.choose(R.id.sdi_command_spinner, 0)
        app.tap("Add command")
        // A second dialog picks command 2 but is closed with back, so the field keeps the ?I!
        // command from before.
        app.press(R.id.terminal_add_button)
        app.choose(R.id.sdi_command_spinner, 2)
        dialog()!!.onBackPressed()
        app.run(300)
        assertNull(dialog())
        assertEquals("sdicmd 1 ?I!", app.field().text.toString())
        app.press(R.id.terminal_send_button)
        assertTrue(app.showsLast("0+7500\nsdicmd 1 ?I!\n013STANDIN 103   012\n"))
    }

    @Test
    fun noReplyShowsTheFailureLine() {
        val app = AppDriver()
        app.connect("North Field")
        app.tap("Terminal")
        // With answers off the logger replies to nothing, so the terminal shows its
        // receive-failure string after the echo.
        app.logger("North Field").answers = false
        app.send("get -ver")
        val failed = app.activity.getString(R.string.terminal_failed_to_receive)
        assertTrue(app.showsLast("$failed\n"))
        assertEquals("get -ver\n$failed\n", app.terminal())
    }

    @Test
    fun longOutputKeepsItsNewestLineInView() {
        val app = AppDriver()
        app.connect("North Field")
        app.tap("Terminal")
        val scroll = app.activity.findViewById<ScrollView>(R.id.terminal_scroll_view)
        val terminal = app.activity.findViewById<TextView>(R.id.terminal_view)
        // More than two screens of commands and replies.
        var sent = 0
        // Sends until the text is more than twice the viewport's height, with a limit of 100
        // sends.
        while (terminal.height <= 2 * scroll.height && sent++ < 100) {
            app.send("get -ver")
            assertTrue(app.showsLast("get -ver\nZL6 2.3.1\n"))
        }
        // At the bottom, scrollY equals the content height minus the viewport height. Requiring
        // scrollY above 0 rules out content that never overflowed.
        assertTrue(app.runUntil(2000) { scroll.scrollY > 0 && scroll.scrollY == terminal.height - scroll.height })
    }
}
