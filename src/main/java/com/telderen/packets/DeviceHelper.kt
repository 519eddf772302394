/*
 * Maps raw device bytes to DeviceType values and each type to a display label, filled once at
 * object initialization. Byte 1 (notRecognized's own number) has no dictionary entry, so it looks
 * up as null.
 */
package com.telderen.packets

import unsigned.Ubyte

object DeviceHelper {
    var dictionary = HashMap<Ubyte, DeviceType>()
    var display = HashMap<DeviceType, String>()

    init {
        dictionary[Ubyte(190)] = DeviceType.em60
        dictionary[Ubyte(191)] = DeviceType.zl16
        dictionary[Ubyte(192)] = DeviceType.zl6
        dictionary[Ubyte(3)] = DeviceType.em50

        display[DeviceType.em60] = "EM60"
        display[DeviceType.zl16] = "ZL16"
        display[DeviceType.zl6] = "ZL6"
        display[DeviceType.em50] = "EM50"
        display[DeviceType.notRecognized] = "Not recognized"
    }
}
