/*
 * A firmware update progress dialog, driven by its caller. The caller sets a message with update,
 * a 0–100 percentage with updateProgress, and reveals the try-again and close buttons together
 * with showButtons. Button presses go back to the listener, and close is reported once: by
 * onDismiss while cancelOnDismiss is true, otherwise by the close button itself. Both buttons
 * start hidden each time the view is created.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.telderen.dataloggerutility.R

class UpdatingFirmwareDialog : DialogFragment() {

    interface UpdatingFirmwareDialogListener {

        fun tryAgainPressed()

        fun closePressed()
    }


    /**
     * While null, button presses and dismissal are not reported to anyone.
     */
    var listener: UpdatingFirmwareDialogListener? = null

    var titleTextView: TextView? = null
    var textView: TextView? = null

    var progressBar: ProgressBar? = null

    var tryAgainButton: Button? = null
    var closeButton: Button? = null

    /**
     * While true, any dismissal, including one from the close button, reports closePressed through
     * onDismiss; while false, only the close button reports it.
     */
    var cancelOnDismiss = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.update_firmware_view, container, false)
        setStyle(DialogFragment.STYLE_NO_TITLE, theme)

        titleTextView = view.findViewById(R.id.update_firmware_title)
        textView = view.findViewById(R.id.update_firmware_text_view)

        progressBar = view.findViewById(R.id.update_firmware_progress_bar)
        // Matches the percent scale of updateProgress, so 40 fills 40% of the bar.
        progressBar?.max = 100

        tryAgainButton = view.findViewById(R.id.update_firmware_try_again)
        tryAgainButton?.visibility = View.GONE
        tryAgainButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.tryAgainPressed()
            }
        })

        closeButton = view.findViewById(R.id.update_firmware_close)
        closeButton?.visibility = View.GONE
        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // With cancelOnDismiss, onDismiss reports it, so it is not reported twice.
                if (!cancelOnDismiss) listener?.closePressed()
                dismiss()
            }
        })

        // Reset on each view creation, so a false set before does not carry into a newly shown
        // dialog.
        cancelOnDismiss = true

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // With cancelOnDismiss false, a dismissal other than the close button reports nothing.
        if (listener != null && cancelOnDismiss) {
            listener!!.closePressed()
        }
    }

    fun update(text: String) {
        textView?.setText(text)
    }

    fun updateProgress(percent: Int) {
        progressBar?.progress = percent
        // The bar is made visible with each update, whatever its state in the layout.
        progressBar?.visibility = View.VISIBLE
    }

    fun showButtons(show: Boolean) {
        // Both buttons are always shown or hidden together.
        tryAgainButton?.visibility = if (show) View.VISIBLE else View.GONE
        closeButton?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
