/*
 * Renders one tutorial slide from its title, description and image resource id. The owner fills
 * these fields. onSaveInstanceState writes them to the bundle and onCreate reads them back before
 * onCreateView fills the layout.
 */
package com.telderen.dataloggerutility.more

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telderen.dataloggerutility.R

/**
 * Fragment to show the information in the tutorial
 */

class TutorialFragment : Fragment() {

    companion object {
        /**
         * Bundle keys for the three saved fields.
         */
        val TITLE = "TITLE"
        val DESCRIPTION = "DESCRIPTION"
        val IMAGE = "IMAGE"
    }

    /**
     * These must be set before the view is created. They are plain fields, not fragment arguments;
     * the saved state keeps them for a slide that the system recreates.
     */
    var title: String? = null

    var description: String? = null

    var imageId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE)
            description = savedInstanceState.getString(DESCRIPTION)
            // The id is restored only when it was saved, since getInt would otherwise return 0
            // rather than null.
            if (savedInstanceState.containsKey(IMAGE)) imageId = savedInstanceState.getInt(IMAGE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(TITLE, title)
        outState.putString(DESCRIPTION, description)
        // A null id is left out, because a Bundle int cannot hold null.
        imageId?.let { outState.putInt(IMAGE, it) }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_tutorial_connect, container, false)

        val titleText = rootView.findViewById<TextView>(R.id.tutorial_title)

        // The title view may be missing from the layout, so it is null-checked; the description
        // view must exist.
        if (titleText != null) {
            titleText.text = title
        }

        val descriptionText = rootView.findViewById<TextView>(R.id.tutorial_description)
        descriptionText.text = description

        // Without an id, the image view keeps whatever the layout gives it.
        if (imageId != null) {
            val imageView = rootView.findViewById<ImageView>(R.id.tutorial_image_view)
            imageView.setImageResource(imageId!!)
        }

        return rootView
    }

}
