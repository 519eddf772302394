/*
 * Describes a firmware image by its type, version, file and maxSeconds.
 */
package com.telderen.dataloggerutility.model

import com.telderen.sensors.VersionNumber
import java.io.File

interface Firmware {
    val type: String
    val version: VersionNumber
    val file: File
    val maxSeconds: Int
}
