/*
 * Compares a device's original settings with an edited copy and turns each difference into a
 * packet request addressed to the Bluetooth manager. The constructor snapshots the name, site
 * name, elevation, interval, sensors and cellular settings of the given Device, then builds
 * newDevice from device.copy() with the text fields trimmed. newDevice is public, and saveChanges
 * compares its current values against the snapshot through the computed *Changed properties. For
 * each changed group, saveChanges builds one PacketFactory packet and records any failure as a
 * user-facing message. It replaces requests and errors on every call, so requests should be read
 * after it returns.
 */
package com.telderen.dataloggerutility.manager

import com.telderen.dataloggerutility.model.CellularSettings
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.Elevation
import com.telderen.dataloggerutility.model.Interval
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.model.PacketRequest
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.sensors.Sensor

import java.util.ArrayList

import unsigned.Ubyte
import unsigned.Ushort

/**
 *  Handles the updating of the device;
 **/

class ConfigurationManager(
        device: Device)
{

    /**
     * The snapshot fields are set only in init, so they keep the original values that the *Changed
     * properties compare against.
     */
    private var name: String
    private var siteName: String
    private var elevation: Elevation
    private var measurementInterval: Interval
    /**
     * Null when the device had no cellular settings; in that case cellularSettingsChanged is
     * always false.
     */
    private var cellularSettings: CellularSettings?
    private var sensors: ArrayList<Sensor>
    var newDevice: Device
    /**
     * Packet requests from the latest saveChanges call; empty before the first call.
     */
    var requests: ArrayList<PacketRequest>
    var errors: ArrayList<String>

    //==============================================================================================
    //==== Initialization =================================================================
    init
    {
        this.errors = ArrayList()
        this.requests = ArrayList()
        this.sensors = device.sensors
        // Both sides are trimmed, so padding alone is not a change: " Well 3 " is stored as "Well
        // 3" in the snapshot and in newDevice.
        this.name = device.name.trim()
        this.siteName = device.siteName.trim()
        this.elevation = device.elevation
        this.measurementInterval = device.measurementInterval
        val nullableCellularSettings = device.cellularSettings

        this.cellularSettings = if (nullableCellularSettings != null)
            nullableCellularSettings.copy()
        else
            null

        this.newDevice = device.copy()

        this.newDevice.name = this.name
        this.newDevice.siteName = this.siteName
        // Gives newDevice a new Elevation object built from the snapshot's, so the two are
        // separate instances when the elevation properties are compared.
        this.newDevice.elevation = Elevation(this.elevation)

        if (this.cellularSettings != null)
        {
            this.cellularSettings?.apply()
            {
                for(c in this.apn.toCharArray()){
                    System.out.println(c)
                }
            }
            // APN, user and password are trimmed in the snapshot, and the same values are written
            // into newDevice's settings if it has any, so trimming alone does not show up as a
            // change.
            this.cellularSettings?.apn = this.cellularSettings!!.apn.trim()
            this.cellularSettings?.user = this.cellularSettings!!.user.trim()
            this.cellularSettings?.password = this.cellularSettings!!.password.trim()
            this.newDevice.cellularSettings?.apn = this.cellularSettings!!.apn
            this.newDevice.cellularSettings?.user = this.cellularSettings!!.user
            this.newDevice.cellularSettings?.password = this.cellularSettings!!.password
        }
    }

    //==============================================================================================
    //==== Properties & Computed Properties =======================================================

    private val nameChanged: Boolean
        get() = this.name != this.newDevice.name

    /**
     * Compares converted values, so two edits that convert to the same value count as unchanged.
     */
    private val deviceElevationChanged: Boolean
        get() = this.elevation.convertedDeviceElevation != this.newDevice.elevation.convertedDeviceElevation

    private val sensorElevationsChanged: Boolean
        get()
        {
            // Both converted sensor elevation arrays must be non-null, and newDevice's must be at
            // least as long as the snapshot's, or this throws. Entries past the snapshot's length
            // are never compared.
            for (i in 0 ..this.elevation.convertedSensorElevations!!.lastIndex)
            {
                if (this.elevation.convertedSensorElevations!![i] != this.newDevice.elevation.convertedSensorElevations!![i])
                    return true
            }
            return false
        }

    private val siteNameChanged: Boolean
        get() = this.siteName != this.newDevice.siteName

    /**
     * Only minutes are compared, even though saveChanges sends the interval in seconds.
     */
    private val measurementIntervalChanged: Boolean
        get() = this.measurementInterval.minutes != this.newDevice.measurementInterval.minutes

    private val sensorsChanged: Boolean
        get()
        {
            if (this.sensors.size != this.newDevice.sensors.size)
            {
                return true
            }

            // Position matters: sensor numbers [1, 2] against [2, 1] count as a change.
            for ((i, sensor) in this.sensors.withIndex())
            {
                if (sensor.number != this.newDevice.sensors[i].number)
                {
                    return true
                }
            }

            return false
        }

    /**
     * True only when both sides have settings, so cellular settings that are added or removed
     * entirely never produce a cellular packet.
     */
    private val cellularSettingsChanged: Boolean
        get() = if (this.cellularSettings != null && this.newDevice.cellularSettings != null)
        {
            this.cellularSettings != this.newDevice.cellularSettings
        }
        else
        {
            false
        }

    //==============================================================================================
    //==== Functions ==============================================================================
    /**
     * @todo What if device elevation or sensor elevation is null, or one configuration works but one doesn't? Should send whichever exists?
     */
    fun saveChanges(): List<String>
    {
        Logger.info("ConfigurationManager was requested to save changes.")

        // New lists on each call; a caller still holding the previous lists keeps the old results.
        this.requests = java.util.ArrayList()
        this.errors = java.util.ArrayList()

        // Any one of these four changes sends a single metadata packet with all the current
        // values, so editing only the site name also resends the name and elevations. The
        // elevation conversions below run outside the try, so an exception from them leaves
        // saveChanges instead of being added to errors.
        if (this.nameChanged || this.siteNameChanged || this.deviceElevationChanged || this.sensorElevationsChanged)
        {
            Logger.verbose("Change detected for name and/or site name")
            val name: String = this.newDevice.name
            val siteName: String = this.newDevice.siteName
            val deviceElevation: Short = this.newDevice.elevation.getPacketReadyDeviceElevation()
            val sensorElevations: Array<Short> = this.newDevice.elevation.getPacketReadySensorElevations()

            try
            {
                val data = PacketFactory.createMetadataPacket(name, siteName, deviceElevation, sensorElevations)
                val request = PacketRequest(data, PacketType.metadata, receiver = PacketReceiver.BluetoothManager)
                this.requests.add(request)

            } catch (exception: Exception)
            {
                Logger.error("Could not create metadata packet for name " + name + " and site name " + siteName)
                this.errors.add("Problem saving Device Name or Site Name.\n")
            }
        }

        if (this.measurementIntervalChanged)
        {
            Logger.verbose("Change detected for measurement interval")
            val interval = this.newDevice.measurementInterval
            // Sensor summary minutes is always sent as 0.
            val sensorSummaryMinutes = Ubyte(0)
            try
            {
                val data = PacketFactory.createMeasurementPacket(Ushort(interval.seconds), sensorSummaryMinutes)
                val request = PacketRequest(data, PacketType.measurement, receiver = PacketReceiver.BluetoothManager)
                this.requests.add(request)

            } catch(exception: Exception)
            {
                Logger.error("Could not create interval packet for interval seconds " + interval.seconds)
                this.errors.add("Problem saving Measurement Interval.\n")
            }
        }

        // Sends the full list of sensor numbers from newDevice in its current order, not just the
        // ones that changed.
        if (this.sensorsChanged)
        {
            Logger.verbose("Change detected in sensor array")
            val sensorIDs = ArrayList<Ubyte>()

            for(sensor in this.newDevice.sensors)
                sensorIDs.add(Ubyte(sensor.number))

            try
            {
                val data = PacketFactory.createSensorConfigPacket(sensorIDs.toTypedArray())
                val request = PacketRequest(data, PacketType.sensorConfig, receiver = PacketReceiver.BluetoothManager)
                this.requests.add(request)

            } catch(exception: Exception)
            {
                Logger.error("Could not create sensor config packet for sensor IDs " + sensorIDs)
                this.errors.add("Problem saving sensors.\n")
            }
        }

        if (this.cellularSettingsChanged)
        {
            Logger.verbose("Change detected in cellular settings")
            try
            {
                // cellularSettingsChanged is true only when newDevice.cellularSettings is
                // non-null, so this !! holds here.
                val settings = this.newDevice.cellularSettings!!
                // reportTimes goes in as its raw value, and the other fields are passed as stored.
                val data = PacketFactory.createCellularConfigPacket(settings.reportTimes.getRawValue(), settings.apn, settings.user, settings.password, settings.preferredMCC, settings.preferredMNC, settings.forceCarrier)
                val request = PacketRequest(data, PacketType.cellularConfig, receiver = PacketReceiver.BluetoothManager)
                this.requests.add(request)


            } catch(exception: Exception)
            {
                Logger.error("Could not create cellular config packet")
                this.errors.add("Problem saving cellular settings.\n")
            }
        }

        // Only error messages are returned; an empty list means no packet failed to build, which
        // includes the case where nothing changed. The packets themselves are in requests.
        return this.errors
    }

}
