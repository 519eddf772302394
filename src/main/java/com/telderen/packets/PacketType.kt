/*
 * Packet kinds, each paired with the one-character code written after the header. notRecognized
 * has an empty code, so it has no wire character.
 */
package com.telderen.packets

enum class PacketType(val rawValue: String) {
    ping("p"),
    test("t"),
    confirmation("x"),
    radio("R"),
    network("n"),
    request("q"),
    command("="),
    firmware("f"),
    firmwareSmall("b"),
    firmwareXL("+"),
    location("L"),
    locationGroSens("l"),
    errors("3"),
    readings("v"),
    sensorConfig("5"),
    configuration("c"),
    deviceID("d"),
    measurement("m"),
    sensorMeta("2"),
    failsafeConfiguration("4"),
    irrigationCommand("i"),
    asciiCommand("a"),
    extras("7"),
    metadata("6"),
    internetConfig("z"),
    cellularHardware("y"),
    cellularConfig("k"),
    cellularStatus("8"),
    sensorRead("!"),
    notRecognized(""),
}
