package com.telderen.sensors

object RelativeHumidityModel : ScientificModel() {
    override fun output_type(): DataType {
        return DataTypes.enumTypes["RELHUMID"]!!
    }

    /**
     * At 0 °C the divisor is 0.611, so vp 0.611 gives 1.0.
     */
    fun relHumid(vp:Double, tempC: Double): Double {

        // vapor pressure divided by the saturation vapor pressure at tempC
        return vp / (0.611 * Math.exp(17.502 * tempC / (tempC + 240.97)))

    }
}
