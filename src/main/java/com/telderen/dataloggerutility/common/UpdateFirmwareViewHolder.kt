/*
 * Holds the card and text view of a firmware update row; the card is exposed so binding code can
 * reach the whole card, not just its text.
 */
package com.telderen.dataloggerutility.common

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView

import com.telderen.dataloggerutility.R

class UpdateFirmwareViewHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
    var cardView: CardView = view.findViewById(R.id.update_firmware_card)
    var textView: TextView = view.findViewById(R.id.update_firmware_text)

    companion object {
        val LAYOUT_ID = R.layout.update_firmware_view
    }
}
