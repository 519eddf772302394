/*
 * Stand-in for the SDI-12 sensors on a logger's ports: the logger passes "sdicmd <port> <command>"
 * to the sensor on that port (1 for the first), which answers as an SDI-12 sensor would from the
 * logger's state: its id, version and raw values, and its SDI-12 address ("sdiAddress", "0" unless
 * set).
 */
package com.telderen.stubs.logger

/** The logger's text for "sdicmd <port> <command>": the sensor's reply, or its note that none came. */
fun StandInLogger.sdi(command: String): String {
    val words = command.trim('\u0000', ' ').split(" ")
    val id = sensorIds.getOrNull((words.getOrNull(1)?.toIntOrNull() ?: 0) - 1)
    val sensor = sensorData(id)
    val sdi = words.getOrNull(2) ?: ""
    val address = sensor?.optString("sdiAddress", "0") ?: ""
    val silent = "No response from SDI-12 sensor"
    if (sensor == null || sdi.length < 2 || !sdi.endsWith("!") || (sdi[0] != '?' && sdi.substring(0, 1) != address)) return silent
    val body = sdi.substring(1, sdi.length - 1)
    return when {
        body == "" -> address
        // Address, SDI-12 version 1.3, vendor (8), model (6) and sensor version (3).
        body == "I" -> address + "13" + "STANDIN " + id.toString().padEnd(6) + "%03d".format(sensor.getInt("version") % 1000)
        body == "R0" -> address + (0 until sensor.getJSONArray("raw").length()).joinToString("") { "%+d".format(sensor.getJSONArray("raw").getInt(it)) }
        body.length == 2 && body[0] == 'A' -> { sensor.put("sdiAddress", body.substring(1)); body.substring(1) }
        body == "post" -> address + "PASS"
        else -> silent
    }
}
