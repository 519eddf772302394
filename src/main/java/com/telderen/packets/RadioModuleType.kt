/*
 * Radio module kinds, each paired with its raw identifying byte.
 */
package com.telderen.packets

import unsigned.Ubyte

enum class RadioModuleType(val rawValue: Ubyte) {
    HP(Ubyte(0x23)),
    LP(Ubyte(0x24)),
    GHzFullPower(Ubyte(0x18)),
    GHzLowPower(Ubyte(0x05)),
    notRecognized(Ubyte(0x0))
}
