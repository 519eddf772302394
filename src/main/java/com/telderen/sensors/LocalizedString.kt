/*
 * Returns the key unchanged as its localized string.
 */
package com.telderen.sensors

object LocalizedString {

    fun get(key: String): String {
        return  key
    }

}
