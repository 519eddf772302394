/*
 * Holds a recycler row built from a frame layout, caching its badge text view; LAYOUT_ID gives the
 * layout resource for it.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import com.telderen.dataloggerutility.R

class BadgeIconViewHolder(view: FrameLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var textView: TextView = view.findViewById(R.id.badge_text)

    companion object {
        val LAYOUT_ID = R.layout.badge_icon
    }
}
