/*
 * Maps a raw status code to its CarrierStatus, and Carrier ignores codes that have no entry here.
 */
package com.telderen.dataloggerutility.model

object CarrierStatusHelper {
    val dictionary = hashMapOf(
        0 to CarrierStatus.unknown,
        1 to CarrierStatus.networkAvailable,
        2 to CarrierStatus.currentlyRegisteredOnNetwork,
        3 to CarrierStatus.forbiddenToRegister
    )
}
