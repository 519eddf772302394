/*
 * Holds one sensor reading and renders it as text. Calling set stores the raw value and records an
 * error if the value matches a SensorErrorType code or falls outside min..max. decodedFormatted
 * and processedFormatted print either that error or the value formatted with the precision string
 * looked up by data type name. The init block links the base type to the first PreferenceGroup
 * containing it, so that the processed value can follow the user's selected unit option.
 */
package com.telderen.sensors

import android.content.Context

open class DecaMeasurement(
    val min: Double,
    val max: Double,
    val precisions: Map<String, String>,
    baseTypeString: String
) {

    var raw: Double = 0.0
    var error: SensorErrorType? = null
    var processed: Double = 0.0
    var baseType: DataType

    var preferenceGroup: PreferenceGroup? = null
    var preferenceIndex: Int? = null

    init {

        // The !! throws if baseTypeString is not a key of DataTypes.enumTypes.
        baseType = DataTypes.enumTypes[baseTypeString]!!

        val preferenceGroup = DataTypes.preferenceTypes.firstOrNull { it.contains(baseType) }

        preferenceGroup?.let {
            this.preferenceGroup = it

            // The index is the base type's position within an option's linkedDataTypes. Options
            // are expected to list their types in the same order, so this position picks the
            // matching type in whichever option is selected. If several options match, the last
            // match wins.
            for ( option in it.options) {
                option.linkedDataTypes.forEachIndexed { i, dataType ->
                    if (dataType.name == baseTypeString) {
                        preferenceIndex = i
                    }
                }
            }
        }
    }

    fun preferredType(): DataType {
        val preferenceGroup = this.preferenceGroup
        val preferenceIndex = this.preferenceIndex
        // The type that the selected option links at this measurement's position, else the base type.
        return if (preferenceGroup != null && preferenceIndex != null)
            preferenceGroup.selectedPreference().linkedDataTypes[preferenceIndex]
        else
            baseType
    }

    open fun decoded(): Double {

        return this.raw
    }

    open fun decodedFormatted(context: Context? = null): String {

        val precision = precisions[baseType.name]

        // An error takes priority over the value. The error's string form is used as an Android
        // string resource name, and the plain string is the fallback.
        error?.run {
            context?.run {
                val stringId = resources.getIdentifier("" + error, "string", packageName)
                return if (stringId == 0) "" + error else getString(stringId)
            }
            return "" + error
        }

        // A missing precision falls back to one decimal with no units. For example, the format
        // "%.2f" with a value of 1.234 gives "1.23" followed by the units.
        return precision?.run{ String.format ( this, decoded()) + baseType.units } ?: String.format( "%.1f", decoded())

    }

    open fun processedFormatted(context: Context? = null): String {

        val preferenceGroup = this.preferenceGroup
        val preferenceIndex = this.preferenceIndex

        val precision:String? = if (preferenceGroup != null && preferenceIndex != null)
            precisions[preferenceGroup.selectedPreference().linkedDataTypes[preferenceIndex].name]
        else
            precisions[baseType.name]

        error?.let { errorType ->
            context?.run {
                val stringId = resources.getIdentifier("" + errorType, "string", packageName)
                return if (stringId == 0) "" + errorType else getString(stringId)
            }
            return "" + errorType
        }

        // Non-finite values show the generic error text instead of "NaN" or "Infinity".
        if (processed.isNaN() || processed.isInfinite()) {
            return SensorErrorType.genericError.toString()
        }

        if (preferenceGroup != null && precision != null && preferenceIndex != null) {
            // avoid displaying "-0" when the value rounds to zero
            val value = String.format(precision, processed)
            // For example, with "%.1f" a processed value of -0.04 formats as "-0.0". That matches
            // the formatted negative zero, so 0.0 is printed as "0.0" instead.
            val negativeZero = String.format(precision, -0.0)
            val valueNegativeZero = if (value == negativeZero) 0.0 else processed
            return String.format(precision, valueNegativeZero) +
                    preferenceGroup.selectedPreference().linkedDataTypes[preferenceIndex].units
        }

        return precision?.run{ String.format ( this, processed) + baseType.units } ?: String.format( "%.1f", processed)
    }

    fun isValid(): Boolean {
        // Inclusive on both ends. A NaN raw fails the first comparison and is invalid.
        return min <= raw && !(max < raw)
    }

    fun set(raw: Double) {
        // raw.toInt() truncates, so 3.7 is matched against error code 3.
        val errorType = SensorErrorType.values().map { it.code to it }.toMap()[raw.toInt()]

        if (errorType != null) {
            error = errorType
        } else if (raw < min || raw > max) {
            error = SensorErrorType.code65536
        } else {
            error = null
        }

        this.raw = raw
    }
}
