/*
 * Device models, each paired with its raw identifying byte.
 */
package com.telderen.packets

import unsigned.Ubyte

enum class DeviceType(val deviceNumber: Ubyte) {
    em60(Ubyte(190)),
    zl16(Ubyte(191)),
    zl6(Ubyte(192)),
    em50(Ubyte(3)),
    notRecognized(Ubyte(1))
}
