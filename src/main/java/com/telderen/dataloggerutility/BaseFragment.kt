/*
 * Overridable defaults: no back or cancel button, and back navigation allowed.
 */
package com.telderen.dataloggerutility

import android.support.v4.app.Fragment

open class BaseFragment : Fragment() {
    open var showBackButton = false
    open var showCancelButton = false

    open fun shouldNavigateBack() = true
}
