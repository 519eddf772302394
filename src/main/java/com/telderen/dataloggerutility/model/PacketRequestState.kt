/*
 * Request lifecycle, set by PacketRequest's didSend, didReceive and didExceed methods.
 */
package com.telderen.dataloggerutility.model

enum class PacketRequestState {
    notSent,
    pending,
    responseReceived,
    exceededMaxRetries
}
