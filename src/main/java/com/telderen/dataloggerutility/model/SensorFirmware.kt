/*
 * Describes a sensor firmware file whose type and version are read from its file name once, at
 * construction. The parsed type gets an "s" put back in front, so an unparsable name ends up with
 * type "s255".
 */
package com.telderen.dataloggerutility.model

import com.telderen.sensors.VersionNumber
import java.io.File

class SensorFirmware(override val file: File, override val maxSeconds: Int = 300): Firmware {
    override val type: String

    override val version: VersionNumber

    init {
        val (type, version) = parse(file.name)
        this.type = "s$type"
        this.version = version
    }

    companion object {
        /**
         * Splits on every dot: the first piece, minus its leading "s", is the type, and the second
         * piece alone feeds VersionNumber. Names with no dot or no leading "s" fall back to "255"
         * and "0.0.0".
         */
        fun parse(fileName: String): Pair<String, VersionNumber> {
            val components = fileName.split(".")
            return if (components.size >= 2 && components[0].startsWith("s")) {
                Pair(components[0].drop(1), VersionNumber(components[1]))
            } else {
                // fallback to unknown type
                Pair("255", VersionNumber("0.0.0"))
            }
        }
    }

}
