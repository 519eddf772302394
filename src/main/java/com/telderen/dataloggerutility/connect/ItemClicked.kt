/*
 * Callback for a click that passes any number of string values.
 */
package com.telderen.dataloggerutility.connect

interface ItemClicked {
    fun onClick(vararg args: String)
}
