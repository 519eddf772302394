/*
 * Groups fixed strings in nested objects: a key for the tutorial flag, contact details, a support
 * address array, and log folder and archive names.
 */
package com.telderen.dataloggerutility.common

object Constants {
    object defaults {
        val TUTORIAL_SHOWN = "TUTORIAL_SHOWN"
    }
    object METER {
        val phoneNumber = "1-(555)-010-0000"
        val website = "https://www.vendor.example/environment/"
    }
    object Email {
        val support = arrayOf("helpdesk@mail.example")
    }

    object Path {
        val LogsDir = "CleanroomLogger"
        val ZippedDirectoryName = "compressed"
        val ZippedLogsFileName = "log.zentra"
    }

}
