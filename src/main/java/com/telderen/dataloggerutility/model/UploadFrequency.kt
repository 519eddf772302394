/*
 * Five upload frequency choices, from Off to once per measurement interval.
 */
package com.telderen.dataloggerutility.model

enum class UploadFrequency {
    Off,
    OnePerHour,
    FourPerHour,
    FourPerHourNightMode,
    PerMeasurementInterval
}
