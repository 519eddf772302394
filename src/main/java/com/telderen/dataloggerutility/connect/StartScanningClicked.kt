/*
 * Callback a listener implements to handle a start-scan click.
 */
package com.telderen.dataloggerutility.connect

interface StartScanningClicked {

    fun onStartScanClicked()
}
