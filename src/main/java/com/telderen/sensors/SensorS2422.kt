/*
 * Models the PRI field stop sensor as fixed identifiers, a minimum EM60 firmware version, and four
 * measurement decoders added in init. It follows the same layout as the hemispherical PRI sensor
 * but reads the _R channels and has its own number and categoryOrder. Each decoder gets a
 * precisions map keyed by the same string it receives as baseTypeString, so the lookup key and the
 * type name stay in step.
 */
package com.telderen.sensors

/*
  Apogee PRI Field Stop
*/
class SensorS2422 : Sensor() {

  // Sensor
  override val name = "S2-422 Apogee PRI Field Stop"
  override val shortName = "S2-422"
  override val number = 60
  override val category = SensorCategoryType.NOT_LISTED
  override val em60MinimumFirmware = VersionNumber("1.12.0")
  /**
   * categoryOrder is 8 here, against 6 and 7 on the two sibling sensors, and all three are in
   * category NOT_LISTED.
   */
  override val categoryOrder: Int = 8

  //region Sensor property overrides
  override var measurements: ArrayList<DecaMeasurement> = ArrayList()
  override var portNumber: Int? = null
  override var serialNumber: String? = null
  override var sensorFirmware: VersionNumber? = null
  override var status: Int? = null
  override var extraValue: Int? = null
  override var metadata: Int? = null
  //endregion

  init {

    // Add in known measurements for sensor
    var measurement: DecaMeasurement = SI_532_R(min = 0.0, max = 65529.0, baseTypeString = "SI_532_R", precisions = mapOf("SI_532_R" to "%.4f"))
    measurements.add(measurement)
    measurement = SI_570_R(min = 0.0, max = 65529.0, baseTypeString = "SI_570_R", precisions = mapOf("SI_570_R" to "%.4f"))
    measurements.add(measurement)
    measurement = SRS_ORIENTATION(min = 0.0, max = 180.0, baseTypeString = "SRS_ORIENTATION", precisions = mapOf("SRS_ORIENTATION" to "%.0f"))
    measurements.add(measurement)
    measurement = ALPHA_FOR_PRI(min = 1.0, max = 65529.0, baseTypeString = "ALPHA_FOR_PRI", precisions = mapOf("ALPHA_FOR_PRI" to "%.3f"))
    measurements.add(measurement)
  }

  // SI_532_R
  class SI_532_R(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      return raw / 10000.0
    }

  }

  // SI_570_R
  class SI_570_R(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      return raw / 10000.0
    }

  }

  // SRS_ORIENTATION
  class SRS_ORIENTATION(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      // Returns raw as it is; unlike the other three decoders, this one applies no scaling.
      return raw
    }

  }

  // ALPHA_FOR_PRI
  class ALPHA_FOR_PRI(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      // Decoding divides by 10000 like the other scaled channels, so a raw 12340 yields 1.234,
      // which shows as 1.234 under %.3f.
      return raw / 10000.0
    }

  }
}
