package com.telderen.sensors

object Coefficients {
    /**
     * This Map contains various coefficients for all possible sensor compositions
     */
    val mineral: HashMap<Int, VolWaterCoefficients> = createMineralCoefficients()

    val id: Double = 6.0
    val bulkDensity = 1.4
    val particleDensity = 2.65
    val percentVwcAtPermanentWiltingPoint = 14.0
    val percentVwcAtFieldCapacity = 28.1
    val dryDielectricPermittivity = 4.1

    /**
     * Creates the mineral coefficients to select from depending on the sensor configuration
     *
     * @return the coefficient map with the config code set as the key
     */
    private fun createMineralCoefficients() : HashMap<Int, VolWaterCoefficients> {
        // A lookup for a code not listed here returns null from the HashMap, so callers must
        // handle unknown configuration codes.
        val map = HashMap<Int, VolWaterCoefficients>()
        // Codes 99 and 104 share the same cubic coefficients, as do 120 and 122 below. Linear
        // entries leave the third and fourth terms at zero, and no entry sets the last two.
        map[99] = VolWaterCoefficients(-6.412, 7.357e-3, -2.785e-6, 3.652e-10, 0.0, 0.0) // polynomial cubic
        map[104] = VolWaterCoefficients(-6.412, 7.357e-3, -2.785e-6, 3.652e-10, 0.0, 0.0) // polynomial cubic
        map[103] = VolWaterCoefficients(-0.6956, 3.879e-4, 0.0, 0.0, 0.0, 0.0) // linear
        map[238] = VolWaterCoefficients(-2.154, 2.855e-3, -1.222e-6, 1.895e-10, 0.0, 0.0) // polynomial cubic
        map[241] = VolWaterCoefficients(-0.554, 3.62e-4, 0.0, 0.0, 0.0, 0.0) // linear
        map[249] = VolWaterCoefficients(-1.92, 4.90e-3, -3.95e-6, 1.17e-9, 0.0, 0.0) // polynomial cubic
        map[252] = VolWaterCoefficients(-0.481, 8.5e-4, 0.0, 0.0, 0.0, 0.0) // linear
        map[122] = VolWaterCoefficients(-0.053, 2.92e-2, -5.5e-4, 4.3e-6, 0.0, 0.0) // polynomial cubic
        map[120] = VolWaterCoefficients(-0.053, 2.92e-2, -5.5e-4, 4.3e-6, 0.0, 0.0) // polynomial cubic
        map[119] = VolWaterCoefficients(-0.0753, 3.67e-2, -7.62e-4, 5.89e-6, 0.0, 0.0) // polynomial cubic
        return map
    }

}
