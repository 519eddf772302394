/*
 * Checks that SensorFactory turns raw readings into values in each group's preferred unit, and
 * that reProcessData applies a preference changed after the sensor was made. It also checks that a
 * TEROS 12's soil EC is reported as saturation-extract EC by default, but as bulk EC once water
 * content is set to raw. An error code, or a count of readings that does not match the sensor,
 * gives NaN.
 */
package com.telderen.sensors

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SensorFactoryTest {

    private val waterContent = DataTypes.group("VOLWATER")!!
    private val temperature = DataTypes.group("TEMPC")!!
    private val soilEc = DataTypes.group("SOIL_EC_BULK")!!

    /**
     * The soil EC group was looked up through SOIL_EC_BULK, but its default is SOIL_EC_SAT_EXT, so
     * that is the unit it is put back on.
     */
    @After
    fun restoreDefaultUnits() {
        waterContent.setPreferred("VOLWATER")
        temperature.setPreferred("TEMPC")
        soilEc.setPreferred("SOIL_EC_SAT_EXT")
    }

    @Test
    fun soilMoistureBecomesWaterContentInPreferredUnit() {
        // EC-5 (252): raw 10000 / 10 = 1000; linear coefficients -0.481 + 8.5e-4 * 1000 = 0.369 m³/m³.
        val sensor = SensorFactory.create(252, listOf(10000.0))
        assertEquals(0.369, sensor.measurements[0].processed, 1e-9)

        // reProcessData recomputes the stored measurement in the newly chosen unit: 0.369 m³/m³
        // becomes 36.9 %.
        waterContent.setPreferred("PERVOLWATER")
        sensor.reProcessData()
        assertEquals(36.9, sensor.measurements[0].processed, 1e-9)
    }

    @Test
    fun temperatureFollowsTemperaturePreference() {
        // ECT/RT-1 (251): (7500 - 5000) / 100 = 25.0 °C; 25.0 * 1.8 + 32 = 77.0 °F.
        val sensor = SensorFactory.create(251, listOf(7500.0))
        assertEquals(25.0, sensor.measurements[0].processed, 1e-9)

        temperature.setPreferred("TEMPF")
        sensor.reProcessData()
        assertEquals(77.0, sensor.measurements[0].processed, 1e-9)
    }

    @Test
    fun terosBulkEcIsReportedAsSaturationExtract() {
        // TEROS 12 (103), raw 25000, 7000, 3000:
        //   raw VWC 2500 -> θ = -0.6956 + 3.879e-4 * 2500 = 0.27415
        //   temperature (7000 - 5000) / 100 = 20.0 °C, bulk EC 10^(3000/1000) / 1000 = 1.0
        //   εb = 1.112e-18 * 2500^5.607 = 12.5416, εp = 80.3 - 0.37 * (20 - 20) = 80.3
        //   pore water = 80.3 * 1.0 / (12.5416 - 4.1) = 9.5124
        //   saturation extract = 9.5124 * 0.27415 / (1 - 1.4 / 2.65) = 5.5286
        val sensor = SensorFactory.create(103, listOf(25000.0, 7000.0, 3000.0))
        assertEquals(0.27415, sensor.measurements[0].processed, 1e-9)
        // The wider tolerance allows for rounding in the four-digit intermediate figures worked by
        // hand above.
        assertEquals(5.5286, sensor.measurements[2].processed, 1e-3)
    }

    @Test
    fun rawWaterContentPreferenceSwitchesSoilEcToBulk() {
        // Choosing raw water content also changes the soil EC group's selection: its first linked
        // data type becomes SOIL_EC_BULK.
        waterContent.setPreferred("RAWVOLWATER")
        assertEquals("SOIL_EC_BULK", soilEc.selectedPreference().linkedDataTypes[0].name)

        val sensor = SensorFactory.create(103, listOf(25000.0, 7000.0, 3000.0))
        // In raw units, water content is the raw count divided by 10 (25000 to 2500), and EC is
        // the bulk figure of 1.0 with no conversion.
        assertEquals(2500.0, sensor.measurements[0].processed, 1e-9)
        assertEquals(1.0, sensor.measurements[2].processed, 1e-9)
    }

    @Test
    fun errorCodesAndMismatchedReadingsGiveNoValue() {
        // 65535 is the sensor's "no reading" code, not 605.35 °C.
        val failed = SensorFactory.create(251, listOf(65535.0))
        assertEquals(SensorErrorType.code65535, failed.measurements[0].error)
        assertTrue(failed.measurements[0].processed.isNaN())
        // The single errored measurement makes allMeasurementsValid false, while the valid reading
        // on the next line passes.
        assertFalse(failed.allMeasurementsValid())
        assertTrue(SensorFactory.create(251, listOf(7500.0)).allMeasurementsValid())

        // Two readings for a sensor that takes one: the first measurement is NaN, and neither
        // reading is used.
        val mismatched = SensorFactory.create(251, listOf(7500.0, 7500.0))
        assertTrue(mismatched.measurements[0].processed.isNaN())
    }
}
