/*
 * Callback for a click on a card that shows a Device.
 */
package com.telderen.dataloggerutility.connect

import com.telderen.dataloggerutility.model.Device

interface DeviceCardClicked {
    fun onClick(device: Device)
}
