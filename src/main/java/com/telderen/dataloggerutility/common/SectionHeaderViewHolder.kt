/*
 * Caches the header text view of a linear-layout recycler row so its title can be set on bind;
 * LAYOUT_ID names the layout.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import com.telderen.dataloggerutility.R

class SectionHeaderViewHolder (view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var title: TextView = view.findViewById(R.id.header_text_view)

    companion object {
        val LAYOUT_ID = R.layout.section_header_view
    }
}
