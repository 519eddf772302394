/*
 * Describes one sensor model as a set of fixed identity constants plus a list of four measurement
 * decoders built at construction. The init block appends them in a fixed order: the 630 and 800
 * readings, then orientation, then alpha, so reordering the add calls changes their positions in
 * the list. Each nested measurement class only overrides decoded(), which turns the base class's
 * raw value into a reading, in most cases by dividing it by 10000.
 */
package com.telderen.sensors

class SensorS2412 : Sensor() {

  // Sensor
  override val name = "S2-412 Apogee NDVI Field Stop"
  override val shortName = "S2-412"
  override val number = 62
  override val category = SensorCategoryType.NOT_LISTED
  override val em60MinimumFirmware = VersionNumber("1.12.0")
  override val categoryOrder: Int = 6

  //region Sensor property overrides
  override var measurements: ArrayList<DecaMeasurement> = ArrayList()
  /**
   * These per-instance values start null on every new sensor and stay null until something assigns
   * them, so readers must handle null.
   */
  override var portNumber: Int? = null
  override var serialNumber: String? = null
  override var sensorFirmware: VersionNumber? = null
  override var status: Int? = null
  override var extraValue: Int? = null
  override var metadata: Int? = null
  //endregion

  init {

    // Add in known measurements for sensor
    var measurement: DecaMeasurement = SI_630_R(min = 0.0, max = 65529.0, baseTypeString = "SI_630_R", precisions = mapOf("SI_630_R" to "%.4f"))
    measurements.add(measurement)
    measurement = SI_800_R(min = 0.0, max = 65529.0, baseTypeString = "SI_800_R", precisions = mapOf("SI_800_R" to "%.4f"))
    measurements.add(measurement)
    measurement = SRS_ORIENTATION(min = 0.0, max = 180.0, baseTypeString = "SRS_ORIENTATION", precisions = mapOf("SRS_ORIENTATION" to "%.0f"))
    measurements.add(measurement)
    measurement = ALPHA_FOR_NDVI(min = 1.0, max = 65529.0, baseTypeString = "ALPHA_FOR_NDVI", precisions = mapOf("ALPHA_FOR_NDVI" to "%.3f"))
    measurements.add(measurement)
  }

  // SI_630_R
  class SI_630_R(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      // This is a fixed-point scale of four decimals: a raw value of 6300 decodes to 0.63, which
      // the %.4f pattern shows as 0.6300.
      return raw / 10000.0
    }

  }

  // SI_800_R
  class SI_800_R(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      return raw / 10000.0
    }

  }

  // SRS_ORIENTATION
  class SRS_ORIENTATION(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      // Orientation is passed through unscaled, so a raw 90 stays 90.0, which fits the
      // whole-number 0–180 range and the %.0f pattern.
      return raw
    }

  }

  // ALPHA_FOR_NDVI
  class ALPHA_FOR_NDVI(min: Double, max: Double, precisions: Map<String, String>, baseTypeString: String): DecaMeasurement(min, max, precisions, baseTypeString) {

    override fun decoded(): Double {
      return raw / 10000.0
    }

  }
}
