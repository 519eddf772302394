/*
 * Holds a logger's upload schedule and report flags unpacked from one 32-bit value, and packs them
 * back. The constructor fills 12 AM and 12 PM hour flags with false, then updateValues reads each
 * bit with isBitSet. getRawValue rebuilds the value by shifting bits in through setBitfield.
 * Upload frequency is read and written as a combination of the flag fields.
 */
package com.telderen.dataloggerutility.model

import java.util.ArrayList

import unsigned.Uint

class ReportTimes(rawValue: Uint) {
    /**
     * Index i is hour i+1 in this list and hour i+13 in the PM list, per setUploadTime.
     */
    var amUploadTimes : ArrayList<Boolean> = ArrayList()
    var pmUploadTimes : ArrayList<Boolean> = ArrayList()
    var uploadEnabled : Boolean = false
    var fifteenMinuteModesAvailable : Boolean = false
    var moreThan6UploadsEnabled : Boolean = false
    var intervalCheckOverrideEnabled : Boolean = false
    var fourReportsPerHourSelected : Boolean = false
    var nightModeSelected : Boolean = false
    var reportAtMeasurementIntervalEnabled : Boolean = false
    var lastBitSet : Boolean = false

    /**
     * Counts enabled hours across both lists; it expects 12 entries in each, as init provides.
     */
    fun getUploadTimesCount () : Int {
        var total = 0
        for(i in 0 until 12) {
            if(amUploadTimes[i])  {
                total += 1
            }
            if(pmUploadTimes[i]) {
                total += 1
            }
        }
        return total
    }

    /**
     * Hours 1 to 12 map to AM indices 0 to 11, and 13 to 24 map to PM; e.g. hour 13 gives index
     * 12, so PM slot 0. Hours above 24 are ignored.
     */
    fun setUploadTime(hour:Int, enabled:Boolean) {
        if(hour > 24) {
            return
        }
        val index = hour - 1
        if(index < 12) {
            amUploadTimes[index] = enabled
        } else {
            pmUploadTimes[index-12] = enabled
        }
    }

    // Helper function
    fun setUploadTimes(isAM : Boolean, times : List<Boolean>) {
        // A list of any other length is ignored; the offset of 1 or 13 turns positions into hours
        // for setUploadTime.
        if(times.size != 12){
            return;
        }
        val offset = if(isAM) 1 else 13
        for(i in 0 until times.size) {
            setUploadTime(i + offset, times[i])
        }
    }

    /**
     * The lists are filled first because updateValues assigns by index and would fail on empty
     * lists.
     */
    init {
        // Initialize the upload time lists
        for(index in 0 until 12) {
            this.amUploadTimes.add(false)
            this.pmUploadTimes.add(false)
        }

        // Apply the raw value
        updateValues(rawValue)
    }

    /**
     * Bits 0 to 11 are AM hours, 12 to 23 PM hours, and 24 to 31 the flags in the order below.
     */
    private fun updateValues(rawValue: Uint) {
        for(i in 0 until 12) {
            this.amUploadTimes[i] = isBitSet(i, rawValue)
            this.pmUploadTimes[i] = isBitSet(i + 12, rawValue)
        }
        this.uploadEnabled = isBitSet(24, rawValue)
        this.moreThan6UploadsEnabled = isBitSet(25, rawValue)
        this.intervalCheckOverrideEnabled = isBitSet(26, rawValue)
        this.fourReportsPerHourSelected = isBitSet(27, rawValue)
        this.nightModeSelected = isBitSet(28, rawValue)
        this.fifteenMinuteModesAvailable = isBitSet(29, rawValue)
        this.reportAtMeasurementIntervalEnabled = isBitSet(30, rawValue)
        this.lastBitSet = isBitSet(31, rawValue)
    }

    // Bitfield: 12 AM Bits, 12 PM Bits, Upload Enable, Enable More than 6 Uploads Per Day, Interval Check Override, 4 Uploads Per Hour Selected, Night Mode Selected, 15 minute modes available, Report at measurement interval enabled, Last bit.
    fun getRawValue() : Uint {
        // Each setBitfield call shifts left, so the first bit pushed ends up highest: lastBitSet
        // lands at bit 31 after 31 more shifts, and AM slot 0 at bit 0, mirroring updateValues.
        // E.g. only uploadEnabled set gives 1 shl 24.
        var bitField = Uint(0)
        bitField = setBitfield(bitField, this.lastBitSet)
        bitField = setBitfield(bitField, this.reportAtMeasurementIntervalEnabled)
        bitField = setBitfield(bitField, this.fifteenMinuteModesAvailable)
        bitField = setBitfield(bitField, this.nightModeSelected)
        bitField = setBitfield(bitField, this.fourReportsPerHourSelected)
        bitField = setBitfield(bitField, this.intervalCheckOverrideEnabled)
        bitField = setBitfield(bitField, this.moreThan6UploadsEnabled)
        bitField = setBitfield(bitField, this.uploadEnabled)

        // PM slots run 11 down to 0, so slot 0 ends at bit 12 before AM fills bits 11 to 0.
        for(i in 11 downTo 0) {
            val pmTime = this.pmUploadTimes[i]
            bitField = setBitfield(bitField, pmTime)
        }
        for(i in 11 downTo 0)  {
            val amTime = this.amUploadTimes[i]
            bitField = setBitfield(bitField, amTime)
        }
        return bitField
    }

    // Shifts the bitfield left by one and appends the given bit
    private fun setBitfield(bitField: Uint, value:Boolean) : Uint {
        var bitField = bitField
        if (value) {
            bitField = bitField.shl(1).or(1)
        } else {
            bitField = bitField.shl(1).or(0)
        }
        return bitField
    }

    /**
     * Precedence is measurement interval, then four per hour, then night mode; without 15-minute
     * modes, any enabled state reads as OnePerHour.
     */
    fun getUploadFrequency() : UploadFrequency {
        var frequency = UploadFrequency.Off
        if (this.uploadEnabled==false) {
            frequency = UploadFrequency.Off
        } else if(this.fifteenMinuteModesAvailable) {
            if(this.reportAtMeasurementIntervalEnabled){
                frequency = UploadFrequency.PerMeasurementInterval
            } else if(this.fourReportsPerHourSelected) {
                frequency = UploadFrequency.FourPerHour
            } else if(this.nightModeSelected) {
                frequency = UploadFrequency.FourPerHourNightMode
            } else {
                frequency = UploadFrequency.OnePerHour
            }
        } else {
            frequency = UploadFrequency.OnePerHour
        }
        return frequency;
    }

    /**
     * Off only clears uploadEnabled and leaves the other flags. Without 15-minute modes, only Off
     * and OnePerHour change anything; other values are ignored.
     */
    fun setUploadFrequency(frequency:UploadFrequency) {

        if( this.fifteenMinuteModesAvailable) {

            if(frequency == UploadFrequency.Off) {
                this.uploadEnabled = false

            } else if(frequency == UploadFrequency.OnePerHour) {
                this.uploadEnabled = true
                this.fourReportsPerHourSelected = false
                this.nightModeSelected = false
                this.reportAtMeasurementIntervalEnabled = false
            } else if(frequency == UploadFrequency.FourPerHour) {
                this.uploadEnabled = true
                this.fourReportsPerHourSelected = true
                this.nightModeSelected = false
                this.reportAtMeasurementIntervalEnabled = false
            } else if(frequency == UploadFrequency.FourPerHourNightMode) {
                this.uploadEnabled = true
                this.fourReportsPerHourSelected = false
                this.nightModeSelected = true
                this.reportAtMeasurementIntervalEnabled = false
            } else if(frequency == UploadFrequency.PerMeasurementInterval) {
                this.uploadEnabled = true
                this.fourReportsPerHourSelected = false
                this.nightModeSelected = false
                this.reportAtMeasurementIntervalEnabled = true
            }
        } else {
            if(frequency == UploadFrequency.Off) {
                this.uploadEnabled = false
            } else if(frequency == UploadFrequency.OnePerHour) {
                this.uploadEnabled = true
                this.fourReportsPerHourSelected = false
                this.nightModeSelected = false
                this.reportAtMeasurementIntervalEnabled = false
            }
        }
    }

    // Helper function to check if a bit at a certain position is set
    fun isBitSet(position: Int, bitField:Uint) : Boolean {
        // At position 31 the mask is the Int sign bit; the non-zero test still detects it.
        val mask = 1 shl position
        return (mask and bitField.intValue()) != 0
    }
}
