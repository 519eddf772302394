/*
 * Pairs each command name with the fixed string it carries.
 */
package com.telderen.dataloggerutility.model

enum class SDICommand(val command: String) {
    identifyAddressAndVersion("?I!"),
    testFirmare("?post!"),
    setAddress("0A0!"),
    readSensor("?R0!")
}
