/*
 * Lookup tables for packet types. The code-to-type map is used when reading and must stay in step
 * with the rawValue strings in PacketType. A second map gives each type a minimum byte size.
 */
package com.telderen.packets

object PacketTypeHelper {
    /**
     * Holds 29 entries, one for each PacketType except notRecognized. An unknown or empty code
     * therefore returns null, and getPacketType turns that into an exception.
     */
    @Suppress("SpellCheckingInspection")
    val dictionary: HashMap<String, PacketType> = hashMapOf(
        "p" to PacketType.ping,
        "t" to PacketType.test,
        "x" to PacketType.confirmation,
        "R" to PacketType.radio,
        "n" to PacketType.network,
        "q" to PacketType.request,
        "=" to PacketType.command,
        "f" to PacketType.firmware,
        "b" to PacketType.firmwareSmall,
        "+" to PacketType.firmwareXL,
        "L" to PacketType.location,
        "l" to PacketType.locationGroSens,
        "3" to PacketType.errors,
        "v" to PacketType.readings,
        "5" to PacketType.sensorConfig,
        "c" to PacketType.configuration,
        "d" to PacketType.deviceID,
        "m" to PacketType.measurement,
        "2" to PacketType.sensorMeta,
        "4" to PacketType.failsafeConfiguration,
        "i" to PacketType.irrigationCommand,
        "a" to PacketType.asciiCommand,
        "7" to PacketType.extras,
        "6" to PacketType.metadata,
        "z" to PacketType.internetConfig,
        "y" to PacketType.cellularHardware,
        "k" to PacketType.cellularConfig,
        "8" to PacketType.cellularStatus,
        "!" to PacketType.sensorRead
    )

    /**
     * Covers all 30 PacketType values, with notRecognized at 0. For example, ping's 10 equals the
     * header, the type and the eight serial bytes at offsets 0 through 9.
     */
    @Suppress("SpellCheckingInspection")
    val minimumSize: HashMap<PacketType, Int> = hashMapOf(
        PacketType.ping to 10,
        PacketType.test to 32,
        PacketType.confirmation to 14,
        PacketType.radio to 20,
        PacketType.network to 18,
        PacketType.request to 18,
        PacketType.command to 14,
        PacketType.firmware to 134,
        PacketType.firmwareSmall to 70,
        PacketType.firmwareXL to 518,
        PacketType.location to 26,
        PacketType.locationGroSens to 34,
        PacketType.errors to 52,
        PacketType.readings to 36,
        PacketType.sensorConfig to 24,
        PacketType.configuration to 12,
        PacketType.deviceID to 16,
        PacketType.measurement to 8,
        PacketType.sensorMeta to 28,
        PacketType.failsafeConfiguration to 48,
        PacketType.irrigationCommand to 12,
        PacketType.asciiCommand to 6,
        PacketType.extras to 14,
        PacketType.metadata to 78,
        PacketType.internetConfig to 50,
        PacketType.cellularHardware to 32,
        PacketType.cellularConfig to 94,
        PacketType.cellularStatus to 42,
        PacketType.sensorRead to 10,
        PacketType.notRecognized to 0
    )
}
