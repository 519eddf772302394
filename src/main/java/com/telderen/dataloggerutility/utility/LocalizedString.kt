/*
 * Looks up a string resource by name at runtime and returns the key itself when no resource
 * matches.
 */
package com.telderen.dataloggerutility.utility

import android.content.Context

object LocalizedString {
    operator fun get(key: String, context: Context) : String {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0)
            key
        else
            context.resources.getString(id)
    }
}
