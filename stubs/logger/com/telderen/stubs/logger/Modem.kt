/*
 * Stand-in for a logger's cellular modem: a plain state machine that answers the logger's "gsm"
 * ASCII commands (and "get -server") from the "modem" settings of its logger in
 * stubs/logger/loggers.json. Tests may change its state directly (logger.modem).
 */
package com.telderen.stubs.logger

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.WeakHashMap

class Modem(json: JSONObject) {
    var server = json.optString("server")
    @Volatile var on = false
    /** The status and code answered to each "gsm -status" after the modem turned on; the last one repeats. */
    var steps = json.optJSONArray("steps")?.let { array -> (0 until array.length()).map { array.getJSONArray(it).let { Pair(it.getInt(0), it.getInt(1)) } } } ?: emptyList()
    var carrier = json.optString("carrier")
    var rssi = json.optInt("rssi")
    /** The attempt on which the test packet was acknowledged; 0 for none. */
    var attempt = json.optInt("attempt")
    var sim = json.optInt("sim")
    /** The available networks as status, name, MCC/MNC and access technology; null for a search that fails. */
    var carriers: List<JSONObject>? = json.optJSONArray("carriers")?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
    private var step = 0

    fun answer(command: String): String = when (command) {
        "get -server" -> server
        "gsm -on" -> if (on) "GSM ALREADY ON" else { on = true; step = 0; "OK" }
        "gsm -status" -> if (!on || steps.isEmpty()) "Status 0: Code 0" else steps[minOf(step++, steps.size - 1)].let { "Status ${it.first}: Code ${it.second}" }
        "gsm -carrier" -> carrier
        "gsm -rssi" -> "$rssi%"
        "gsm -testcall" -> "OK"
        "gsm -teststatus" -> if (attempt == 0) "FINAL NACK" else "FINAL ACK $attempt"
        "gsm -sim" -> sim.toString()
        "gsm -avail" -> carriers?.let { list ->
            if (list.isEmpty()) "NO NETWORKS"
            else list.joinToString(",") { "(${it.getInt("status")},\"${it.getString("name")}\",\"${it.getString("name")}\",\"${it.getString("mccmnc")}\",${it.getInt("act")})" }
        } ?: "GSM ERROR"
        "gsm -off" -> { on = false; step = 0; "OK" }
        else -> "ERROR: unknown command"
    }
}

private val modems = WeakHashMap<StandInLogger, Modem>()

/** The logger's modem, made on first use from the "modem" settings of its entry in the data file. */
val StandInLogger.modem: Modem
    get() = synchronized(modems) {
        modems.getOrPut(this) {
            val array = JSONArray(File("stubs/logger/loggers.json").readText())
            val entry = (0 until array.length()).map { array.getJSONObject(it) }.firstOrNull { it.getString("serial") == serial }
            Modem(entry?.optJSONObject("modem") ?: JSONObject())
        }
    }
