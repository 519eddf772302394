/*
 * Displays the help screen: inflates its layout, loads the HTML help text from a string resource
 * into a WebView, sets the activity title and logs an analytics event each time the view is
 * created.
 */
package com.telderen.dataloggerutility.connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.telderen.dataloggerutility.BaseFragment
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.R

/*
 * Shows help info from string resource and logs Crashlytics event
 */
class HelpFragment : BaseFragment() {
    internal var webView: WebView? = null
    override var showBackButton = true

    /*
     * Overrides
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_help, container, false)

        webView = view.findViewById(R.id.help_webview)
        // The whole resource string is the page content, declared as HTML with a UTF-8 charset;
        // the null third argument means no base64 decoding is applied.
        webView!!.loadData(getString(R.string.help_text), "text/html; charset=UTF-8", null)

        (activity as MainActivity).setTitle(R.string.help_title)

        // This runs on every onCreateView, so returning to this screen logs another view.
        Answers.getInstance().logCustom(CustomEvent("Help Viewed"))

        return view
    }
}
