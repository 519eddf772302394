/*
 * Caches the title text view of a linear-layout recycler row built from LAYOUT_ID.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import com.telderen.dataloggerutility.R

class SensorDepthViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var title: TextView = view.findViewById(R.id.depth_Title_text)

    companion object {
        // Exposes LAYOUT_ID to Java as a static field, with no getter.
        @JvmField
        val LAYOUT_ID = R.layout.depth_configure_card
    }
}
