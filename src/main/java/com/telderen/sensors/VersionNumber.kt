package com.telderen.sensors

class VersionNumber: Comparable<VersionNumber> {
    /**
     * Starting values equal UNKNOWN, so any part left unparsed reports as unknown.
     */
    var major = -99
    var minor = -99
    var sub   = -99

    /** Version X.Y.Z */
    constructor(major: Int, minor: Int, sub: Int) {
        this.major = major
        this.minor = minor
        this.sub   = sub
    }

    constructor(meterVersion: String) {
        // A one-character string without a dot matches no branch and stays fully UNKNOWN.
        if (meterVersion.contains(".")) {
            // Version such as "J31 v1.23"
            // "1.23"
            parseStandardVersion(meterVersion)
        } else if (meterVersion.isEmpty()) {
            this.major = UNKNOWN
            this.minor = UNKNOWN
            this.sub   = UNKNOWN
        } else if (meterVersion.length > 1) {
            // Last two characters are the minor version, the rest is the major version
            val major = meterVersion.substring(0, meterVersion.length - 2)
            // For example, "123" gives major 1 and minor 23, while "23" gives major 0 and minor
            // 23.
            val minor = meterVersion.substring(meterVersion.length - 2)

            if (major.isEmpty()) // Two-character version has no major part
                this.major = 0
            else {
                try {
                    this.major = major.toInt()
                } catch (e: NumberFormatException) { } // Ignore errors of strings that aren't integers. We already set everything to UNKNOWN
            }
            try {
                this.minor = minor.toInt()
            } catch (e: NumberFormatException) { } // Ignore errors of strings that aren't integers. We already set everything to UNKNOWN
        }
    }

    fun parseStandardVersion(version: String) {
        // Parts after the third are ignored. A part that is not an integer, such as one with a
        // text prefix, keeps UNKNOWN.
        var strArr = version.split(".")

        if (strArr.size >= 1) {
            try {
                this.major = strArr[0].toInt()
            }
            catch (ex: Exception) { } // Ignore errors of strings that aren't integers. We already set everything to UNKNOWN
        }
        if (strArr.size >= 2) {
            try {
                this.minor = strArr[1].toInt()
            }
            catch (ex: Exception) { } // Ignore errors of strings that aren't integers. We already set everything to UNKNOWN
        }
        if (strArr.size >= 3) {
            try {
                this.sub   = strArr[2].toInt()
            }
            catch (ex: Exception) { } // Ignore errors of strings that aren't integers. We already set everything to UNKNOWN
        }
    }

    override public fun toString(): String {
        // When minor is unknown but sub is known, no case matches, so this falls through to
        // "Unknown version number".
        return if (major != UNKNOWN && minor != UNKNOWN && sub == UNKNOWN) {
            "$major.$minor"
        } else if (major != UNKNOWN && minor == UNKNOWN && sub == UNKNOWN) {
            "$major"
        } else if (major != UNKNOWN && minor != UNKNOWN && sub != UNKNOWN) {
            "$major.$minor.$sub"
        }
        else {
            "Unknown version number"
        }
    }

    fun meterDisplay(): String {
        return if (major != UNKNOWN && minor != UNKNOWN) {
            "$major.%02d".format(minor)
        }
        else {
            "Unknown version number"
        }
    }

    /**
     * Compares major, then minor, then sub. UNKNOWN (-99) sorts below any non-negative part, so
     * "1.2" sorts before "1.2.0".
     */
    override public  fun compareTo(other: VersionNumber): Int {
        if (this.major != other.major) {
            return this.major - other.major
        }
        else if (this.minor != other.minor) {
            return this.minor - other.minor
        }
        else {
            return this.sub - other.sub
        }
    }

    /**
     * Initializers run before the constructor bodies, so this already holds -99 when the
     * constructors read it.
     */
    val UNKNOWN = -99
}
