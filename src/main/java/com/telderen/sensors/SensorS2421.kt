/*
 * Defines this sensor model as identity constants plus four measurement decoders created once per
 * instance in init. The measurements are appended in the order 532, 570, orientation, alpha, so
 * the list's indices follow that sequence. The nested classes are scoped to this class, so its
 * SRS_ORIENTATION and ALPHA_FOR_PRI are separate types from the classes with the same names in the
 * other sensor files.
 */
package com.telderen.sensors

/*
  Apogee PRI Hemispherical
*/
class SensorS2421 : Sensor() {

  // Sensor
  override val name = "S2-421 Apogee PRI Hemispherical"
  override val shortName = "S2-421"
  override val number = 61
  override val category = SensorCategoryType.NOT_LISTED
  override val em60MinimumFirmware = VersionNumber("1.12.0")
  override val categoryOrder: Int = 7

  //region Sensor property overrides
  override var measurements: ArrayList<DecaMeasurement> = ArrayList()
  override var portNumber: Int? = null
  override var serialNumber: String? = null
  override var sensorFirmware: VersionNumber? = null
  override var status: Int? = null
  override var extraValue: Int? = null
  /**
   * Mutable state such as the port, serial number and firmware begins null on every new instance.
   */
  override var metadata: Int? = null
  //endregion

  init {

    // Add in known measurements for sensor
    var measurement: DecaMeasurement = SI_532_I(min = 0.0, max = 65529.0, baseTypeString = "SI_532_I", precisions = mapOf("SI_532_I" to "%.4f"))
    measurements.add(measurement)
    measurement = SI_570_I(min = 0.0, max = 65529.0, baseTypeString = "SI_570_I", precisions = mapOf("SI_570_I" to "%.4f"))
    measurements.add(measurement)
    measurement = SRS_ORIENTATION(min = 0.0, max = 180.0, baseTypeString = "SRS_ORIENTATION", precisions = mapOf("SRS_ORIENTATION" to "%.0f"))
    measurements.add(measurement)
    // Alpha is the only measurement whose minimum is 1.0 rather than 0.0. Its decoded value is
    // still raw divided by 10000, so the %.3f pattern keeps three of those four decimals.
    measurement = ALPHA_FOR_PRI(min = 1.0, max = 65529.0, baseTypeString = "ALPHA_FOR_PRI", precisions = mapOf("ALPHA_FOR_PRI" to "%.3f"))
    measurements.add(measurement)
  }

  // SI_532_I
  class SI_532_I(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      return raw / 10000.0
    }

  }

  // SI_570_I
  class SI_570_I(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      // This uses the same scaling as SI_532_I, so a raw value of 5700 gives 0.57.
      return raw / 10000.0
    }

  }

  // SRS_ORIENTATION
  class SRS_ORIENTATION(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      return raw
    }

  }

  // ALPHA_FOR_PRI
  class ALPHA_FOR_PRI(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      return raw / 10000.0
    }

  }
}
