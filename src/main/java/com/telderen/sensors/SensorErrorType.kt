/*
 * Named error codes; each codeNNNNN name matches its value in decimal, genericError aside.
 */
package com.telderen.sensors

enum class SensorErrorType (val code: Int) {
    genericError(0x0009_FFF6),
    code65536(0x0001_0000),
    code65535(0x0000_FFFF),
    code65534(0x0000_FFFE),
    code65533(0x0000_FFFD),
    code65532(0x0000_FFFC),
    code65531(0x0000_FFFB),
    code65530(0x0000_FFFA),
}
