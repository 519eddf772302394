/*
 * Groups six read-only Double coefficients, fixed when the object is constructed.
 */
package com.telderen.sensors

class VolWaterCoefficients(
    val A: Double,
    val B: Double,
    val C: Double,
    val D: Double,
    val E: Double,
    val Z: Double
)
