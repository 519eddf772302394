/*
 * Caches the title, subtitle, image and checkmark views of a linear-layout recycler row whose
 * layout resource is LAYOUT_ID.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telderen.dataloggerutility.R

class ImageSubtitleViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var view = view
    var title: TextView = view.findViewById(R.id.image_subtitle_title_text)
    var subtitle: TextView = view.findViewById(R.id.image_subtitle_subtitle_text)
    var image: ImageView = view.findViewById(R.id.image_subtitle_image)
    /**
     * Every field is non-null, so a layout missing any of these ids throws on construction.
     */
    var checkmark: ImageView = view.findViewById(R.id.checkmark)

    companion object {
        val LAYOUT_ID = R.layout.image_subtitle_viewholder
    }
}
