/*
 * Shows a connection-progress dialog with a title and four checklist steps, each drawn as done or
 * not done. The title comes from the "title" argument, which must be supplied before the view is
 * created. The caller sets listener to hear cancellation, both from the cancel button and from any
 * dismissal while cancelOnDismiss is true. update redraws the four steps from a list of flags and
 * has effect only while the view exists.
 */
package com.telderen.dataloggerutility.connect

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.telderen.dataloggerutility.R

class ConnectingDialog : DialogFragment() {
    /**
     * If no listener is set, neither the cancel button nor dismissal reports anything.
     */
    var listener : ConnectingDialogListener? = null
    /**
     * When true, any dismissal, including back press or an outside tap, is reported to the
     * listener as a cancel. A caller that dismisses after success must set it to false after the
     * view is created, because onCreateView resets it.
     */
    var cancelOnDismiss = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_connecting_dialog, container, false)
        // arguments!! throws if the fragment was created without arguments.
        val title = arguments!!.getString("title")
        dialog!!.setTitle(title)
        val titleView = view.findViewById<TextView>(R.id.title)
        titleView.text = arguments!!.getString("title")
        val cancelButton = view.findViewById<Button>(R.id.cancel)
        // Without a listener, the button neither reports nor dismisses, so the dialog stays open.
        cancelButton.setOnClickListener {
            listener?.let {
                it.cancelPressed()
                dismiss()
            }

        }
        // Reset on every view creation, including recreation after a configuration change.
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
        listener?.let {
            if (cancelOnDismiss) {
                it.cancelPressed()
            }
        }

    }

    fun update(doneList : List<Boolean>) {
        // Calls before the view is created, or with anything other than exactly 4 flags, are
        // ignored. Flag i drives imageView i and textView i.
        if (view == null || doneList.size != 4) {
            return
        }
        val image0 = view!!.findViewById<ImageView>(R.id.imageView0)
        val image1 = view!!.findViewById<ImageView>(R.id.imageView1)
        val image2 = view!!.findViewById<ImageView>(R.id.imageView2)
        val image3 = view!!.findViewById<ImageView>(R.id.imageView3)
        setDrawable(image0, doneList[0])
        setDrawable(image1, doneList[1])
        setDrawable(image2, doneList[2])
        setDrawable(image3, doneList[3])

        val text0 = view!!.findViewById<TextView>(R.id.textView0)
        val text1 = view!!.findViewById<TextView>(R.id.textView1)
        val text2 = view!!.findViewById<TextView>(R.id.textView2)
        val text3 = view!!.findViewById<TextView>(R.id.textView3)
        setTextColor(text0, doneList[0])
        setTextColor(text1, doneList[1])
        setTextColor(text2, doneList[2])
        setTextColor(text3, doneList[3])
    }

    /**
     * Green marks a finished step and gray a pending one.
     */
    fun setDrawable(imageView: ImageView, done: Boolean) {
        if (done) {
            imageView.setImageResource(R.drawable.checkmark_green)
        } else {
            imageView.setImageResource(R.drawable.checkmark_gray)
        }
    }

    /**
     * context!! requires the fragment to be attached when this is called.
     */
    fun setTextColor(textView: TextView, done: Boolean) {
        if (done) {
            textView.setTextColor(ContextCompat.getColor(context!!, R.color.textColorPrimary))
        } else {
            textView.setTextColor(ContextCompat.getColor(context!!, R.color.colorLightText))
        }
    }

    interface ConnectingDialogListener {
        fun cancelPressed()
    }
}
