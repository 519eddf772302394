/*
 * Lists the values that a sensor's category field and a SensorCategory's type take.
 */
package com.telderen.sensors

enum class SensorCategoryType {
    WATER_CONTENT,
    WATER_POTENTIAL,
    ENVIRONMENTAL,
    DRAINAGE_AND_DEPTH,
    ELECTRICAL_CONDUCTIVITY,
    SPECTRAL_REFLECTANCE,
    WATER_FLOW,
    MISCELLANEOUS,
    NOT_LISTED,
    OTHER,
    NONE_TOP
}
