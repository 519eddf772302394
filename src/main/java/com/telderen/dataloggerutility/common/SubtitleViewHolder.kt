/*
 * Holds the title and subtitle text views of one list row, looked up once from the inflated row so
 * binding code can set both texts directly.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView

import com.telderen.dataloggerutility.R

class SubtitleViewHolder(var view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var title: TextView = view.findViewById(R.id.subtitle_title_text)
    var subtitle: TextView = view.findViewById(R.id.subtitle_subtitle_text)

    companion object {
        val LAYOUT_ID = R.layout.subtitle_viewholder
    }
}
