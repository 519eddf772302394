/*
 * Maps raw radio-module bytes to RadioModuleType values and each type to a display label. Both
 * maps are filled once at object initialization.
 */
package com.telderen.packets

import unsigned.Ubyte

object RadioHelper {
    var dictionary = HashMap<Ubyte, RadioModuleType>()
    var display = HashMap<RadioModuleType, String>()

    init {
        dictionary[Ubyte(0x23)] = RadioModuleType.HP
        dictionary[Ubyte(0x24)] = RadioModuleType.LP
        dictionary[Ubyte(0x18)] = RadioModuleType.GHzFullPower
        dictionary[Ubyte(0x05)] = RadioModuleType.GHzLowPower
        // Unlike DeviceHelper, the notRecognized value is itself a key here, so byte 0x00 resolves
        // to notRecognized instead of null.
        dictionary[Ubyte(0x0)] = RadioModuleType.notRecognized

        display[RadioModuleType.HP] = "900HP"
        display[RadioModuleType.LP] = "868LP"
        display[RadioModuleType.GHzFullPower] = "2.4 GHz full-power"
        display[RadioModuleType.GHzLowPower] = "2.4 GHz low-power"
        display[RadioModuleType.notRecognized] = "not recognized"
    }
}
