/*
 * Gathers four SDICommand values into one read-only list, kept in declaration order.
 */
package com.telderen.dataloggerutility.model

object SDICommands {
    val list = listOf(
        SDICommand.identifyAddressAndVersion,
        SDICommand.testFirmare,
        SDICommand.setAddress,
        SDICommand.readSensor
    )
}
