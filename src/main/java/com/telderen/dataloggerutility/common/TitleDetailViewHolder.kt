/*
 * Holds the title and detail text views of one list row, resolved once when the holder is built so
 * binding code only sets their text.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView

import com.telderen.dataloggerutility.R

class TitleDetailViewHolder(var view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var title: TextView = view.findViewById(R.id.title_detail_title_text)
    var detail: TextView = view.findViewById(R.id.title_detail_detaill_text)

    companion object {
        val LAYOUT_ID = R.layout.title_detail_viewholder
    }
}
