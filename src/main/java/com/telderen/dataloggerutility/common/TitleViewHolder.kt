/*
 * Holds the single title text view of a list row, with the layout resource that adapters inflate
 * for it.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView

import com.telderen.dataloggerutility.R

class TitleViewHolder(var view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var title: TextView = view.findViewById(R.id.title)

    companion object {
        val LAYOUT_ID = R.layout.title_viewholder
    }
}
