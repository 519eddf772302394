/*
 * Holds the title text view and image view of one list row; the title id is the same one that
 * TitleDetailViewHolder looks up in its own layout.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.telderen.dataloggerutility.R

class TitleDetailImageViewHolder(var view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var title: TextView = view.findViewById(R.id.title_detail_title_text)
    var image: ImageView = view.findViewById(R.id.title_detail_image_view)

    companion object {
        val LAYOUT_ID = R.layout.title_detail_image_viewholder
    }
}
