/*
 * Keeps a device elevation and per-sensor elevations as raw millimetre shorts, alongside copies
 * converted to the unit chosen under the "Installation Height/Depth" preference. Both constructors
 * convert raw to preferred using the preference read at that moment. The getPacketReady methods
 * convert back to millimetres using the preference read at call time, so the two only agree while
 * that preference is unchanged. The MetadataPacket.noElevation value passes through every
 * conversion untouched.
 */
package com.telderen.dataloggerutility.model

import com.telderen.packets.custom.MetadataPacket
import com.telderen.sensors.DataTypes
import java.util.Collections

class Elevation {
    private val MM_TO_INCHES = 0.0393701
    private val MM_TO_CM = 0.1

    var rawSensorElevations: List<Short> = ArrayList<Short>()
    var rawDeviceElevation: Short = MetadataPacket.noElevation

    var convertedDeviceElevation: Short? = null
    var convertedSensorElevations: MutableList<Short>? = null

    /**
     * The converted values copied here are replaced by a fresh conversion of the raw ones under
     * the current preference, and the raw sensor list is the same object as the source's, not a
     * copy.
     */
    constructor( elevation: Elevation) {
        rawDeviceElevation = elevation.rawDeviceElevation
        convertedDeviceElevation = elevation.convertedDeviceElevation
        rawSensorElevations = elevation.rawSensorElevations
        convertedSensorElevations = elevation.convertedSensorElevations

        convertedDeviceElevation = rawElevationToPreferred(rawDeviceElevation, depthPreference)
        convertedSensorElevations = rawSensorElevationsToPreferred(rawSensorElevations)
    }

    constructor(deviceElevation: Short, sensorElevations: List<Short>) {
        rawDeviceElevation = deviceElevation
        convertedDeviceElevation = MetadataPacket.noElevation
        rawSensorElevations = sensorElevations
        convertedSensorElevations = Collections.nCopies(16, MetadataPacket.noElevation)
        convertedDeviceElevation = rawElevationToPreferred(rawDeviceElevation, depthPreference)
        convertedSensorElevations = rawSensorElevationsToPreferred(rawSensorElevations)
    }

    private fun mmToCM(mm: Short): Short {
        // Scales, then truncates toward zero, so 1234 mm gives 123.4, stored as 123 cm, and -15 mm
        // gives -1 cm.
        return (mm * MM_TO_CM).toInt().toShort()
     }
    private fun mmToIN(mm: Short): Short {
        // 1000 mm times 0.0393701 is 39.37, which truncates to 39 in.
        return (mm * MM_TO_INCHES).toInt().toShort()
    }

    fun rawElevationToPreferred (rawElevation: Short, preference: Units): Short{
        if (rawElevation == MetadataPacket.noElevation) return MetadataPacket.noElevation
        return when (preference) {
            Units.mm -> {
                rawElevation
            }
            Units.cm -> {
                mmToCM(rawElevation)
            }
            Units.`in` -> {
                mmToIN(rawElevation)
            }
        }
    }

    fun rawSensorElevationsToPreferred(rawSensorElevations: List<Short>) : MutableList<Short> {
        val pref = depthPreference
        return rawSensorElevations.map {
            rawElevationToPreferred(it, pref)
        }.toMutableList()
    }

    /**
     * Inverse of rawElevationToPreferred that cannot restore the truncated part, so 1000 mm shown
     * as 39 in comes back as 990 mm.
     */
    fun convertedElevationToPacketReady(convertedElevation: Short, preference: Units) : Short {
        if (convertedElevation == MetadataPacket.noElevation) return MetadataPacket.noElevation
        return when (preference) {
            Units.mm -> {
                convertedElevation
            }
            Units.cm -> {
                cmToMM(convertedElevation)
            }
            Units.`in` -> {
                inToMM(convertedElevation)
            }
        }
    }

    fun getPacketReadyDeviceElevation() : Short {
        val pref = depthPreference
        return convertedElevationToPacketReady(convertedDeviceElevation!!, pref)
    }

    fun getPacketReadySensorElevations() : Array<Short> {
        val pref = depthPreference
        return convertedSensorElevations!!.map {
            convertedElevationToPacketReady(it, pref)
        }.toTypedArray()
    }

    private fun cmToMM(cm: Short) : Short {
        // Multiplies as Int before narrowing, and the cm max of 3276 keeps 32760 within Short
        // range.
        return (cm * 10).toShort()
    }

    private fun inToMM(inch: Short) : Short {
        return (inch * 25.4).toInt().toShort()
    }

    /**
     * min and max bound a value entered in that unit so that it converts back to millimetres
     * inside Short range, as 1289 in times 25.4 is 32740 mm.
     */
    enum class Units(val preferenceName: String, val min: Short, val max: Short) {
        mm("mm (Millimeters)", Short.MIN_VALUE, 32_766) {
            override fun toString() = preferenceName
        },
        cm("cm (Centimeters)", (Short.MIN_VALUE / 10).toShort(), 3_276) {
            override fun toString() = preferenceName
        },
        `in`("in (Inches)", -1_289, 1_289) {
            override fun toString() = preferenceName
        };

        companion object {
            fun from(s: String): Units? = values().firstOrNull { it.preferenceName == s }
        }
    }

    companion object {
        /**
         * Read on every access, the selected preference string must equal some preferenceName or
         * the !! throws, and without a matching group it falls back to mm.
         */
        val depthPreference: Units
        get() {
            for (group in DataTypes.preferenceTypes) {
                if (group.preferenceTitle == "Installation Height/Depth") {
                    return Units.from(group.selectedPreference().preferenceString)!!
                }
            }
            return Units.from("mm (Millimeters)")!!
        }
    }
}
