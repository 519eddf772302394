/*
 * Carrier registration states, each tagged with a raw code 0 to 3.
 */
package com.telderen.dataloggerutility.model

enum class CarrierStatus(raw: Int) {
    unknown(0),
    networkAvailable(1),
    currentlyRegisteredOnNetwork(2),
    forbiddenToRegister(3)

}
