/*
 * Keeps the app-side state of one data logger: init fills it from scan data, then update() fills
 * it in from each response packet, paired with the request that produced it. Sensor ids from
 * readings or sensorConfig packets are rebuilt into Sensor objects with SensorFactory. Barometer
 * and battery go into their own fields and every other sensor goes into the sensors list. Storage
 * counts from an ASCII reply feed estimateTimeLeft(), which turns free space and the measurement
 * interval into localized text through timeLeft(). seenNow() and isPastThreshold track presence,
 * copy() takes a snapshot, and setFirmwareUpdateAvailabilities() compares the known versions with
 * available firmware files.
 */
package com.telderen.dataloggerutility.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.ContextWrapper

import com.telderen.dataloggerutility.manager.CellNetworkTestManager
import com.telderen.dataloggerutility.manager.FirmwareFileManager
import com.telderen.dataloggerutility.utility.LocalizedString
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.RadioModuleType
import com.telderen.packets.custom.AsciiCommandPacket
import com.telderen.packets.custom.CellularConfigPacket
import com.telderen.packets.custom.DeviceIdPacket
import com.telderen.packets.custom.LocationPacket
import com.telderen.packets.custom.MeasurementPacket
import com.telderen.packets.custom.MetadataPacket
import com.telderen.packets.custom.RadioPacket
import com.telderen.packets.custom.ReadingsPacket
import com.telderen.packets.custom.RequestPacket
import com.telderen.packets.custom.SensorConfigPacket
import com.telderen.packets.custom.SensorMetaPacket
import com.telderen.packets.utils.Bits
import com.telderen.sensors.DecaMeasurement
import com.telderen.sensors.Sensor
import com.telderen.sensors.SensorBarometer
import com.telderen.sensors.SensorBattery
import com.telderen.sensors.SensorFactory
import com.telderen.sensors.SensorNoHardware
import com.telderen.sensors.VersionNumber

import java.util.Date

import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

/**
 * Extends ContextWrapper over base, so the applicationContext used for LocalizedString lookups
 * comes from that context. Properties without initializers are assigned in the init block at the
 * end. There type and serialNumber are first set to defaults and then overwritten by the
 * constructor arguments.
 */
class Device(bluetoothDevice: BluetoothDevice? = null, rssi: Int,
             txPowerLevel: Int, base: Context, type: DeviceType, trait: Int, serial: String) : ContextWrapper(base) {
    /**
     * When null, init leaves name and macAddress as empty strings.
     */
    var bluetoothDevice: BluetoothDevice? = bluetoothDevice
    var name: String
    var serialNumber: String
    var macAddress: String
    var siteName: String
    var elevation: Elevation
    var type: DeviceType
    var lastSeen: Date
    var signal: Signal
    /**
     * Holds neither the barometer nor the battery, which update() stores in their own fields.
     * sensorMeta packets index this list by port number.
     */
    var sensors: ArrayList<Sensor>
    var barometer: SensorBarometer? = null
    var battery: SensorBattery? = null
    var measurementInterval: Interval
    var radioEnabled = false
    var cellularEnabled = false
    /**
     * Filled from the "dump enum used" reply and capped there at totalBytes. With totalBytes still
     * 0, dataStoragePercentFull() returns NaN or Infinity instead of throwing.
     */
    var usedBytes = 0
    var totalBytes = 0
    /**
     * Stays null until estimateTimeLeft() runs. Until then, timeLeft(interval) falls back to 1000
     * intervals.
     */
    var intervalsLeft: Double? = null
    var estimatedTimeLeft = ""
    var firmwareVersion: VersionNumber? = null
    /**
     * Latitude and longitude are the location packet values times 0.0000001, and altitude is the
     * packet value times 0.001.
     */
    var latitude: Double? = null
    var longitude: Double? = null
    var altitude: Double? = null
    var radioModuleType: RadioModuleType? = null
    var radioPowerSetting: Ubyte? = null
    var radioChannel: Ubyte? = null
    var radioMaskLow: Uint? = null
    var radioMaskHigh: Uint? = null
    /**
     * Set at the start of every update() call, even when the packet is then ignored.
     */
    var lastUpdated: Date? = null
    var cellTestManager: CellNetworkTestManager
    var cellularSettings: CellularSettings? = null
    var trait: Int
    /**
     * Only setFirmwareUpdateAvailabilities() writes this, and only when both versions are known.
     * Otherwise it keeps its last value.
     */
    var isFirmwareUpdateAvailable = false

    /**
     * The constructor call creates a fresh cellTestManager and the default elevation for the new
     * object. The copy gets its own sensors ArrayList, but the Sensor objects in it are the same
     * ones, as are the barometer, battery, interval and Signal references. A later update() on
     * either device replaces its own list, or clears it, without touching the other's.
     * cellularSettings goes through its own copy().
     */
    fun copy(): Device {
        val new = Device(bluetoothDevice, signal.rssi, signal.txPowerLevel,
                baseContext, type, trait, serialNumber)
        new.name = name
        new.serialNumber = serialNumber
        new.macAddress = macAddress
        new.siteName = siteName
        new.type = type
        new.signal = signal
        new.lastSeen = lastSeen
        new.sensors = ArrayList(sensors)
        new.barometer = barometer
        new.battery = battery
        new.measurementInterval = measurementInterval
        new.radioEnabled = radioEnabled
        new.cellularEnabled = cellularEnabled
        new.usedBytes = usedBytes
        new.totalBytes = totalBytes
        new.intervalsLeft = intervalsLeft
        new.estimatedTimeLeft = estimatedTimeLeft
        new.firmwareVersion = firmwareVersion
        new.latitude = latitude
        new.longitude = longitude
        new.altitude = altitude
        new.radioModuleType = radioModuleType
        new.radioPowerSetting = radioPowerSetting
        new.radioChannel = radioChannel
        new.radioMaskLow = radioMaskLow
        new.radioMaskHigh = radioMaskHigh
        new.lastUpdated = lastUpdated
        new.cellularSettings = cellularSettings?.copy()
        new.isFirmwareUpdateAvailable = isFirmwareUpdateAvailable
        return new
    }

    /**
     * Resets the presence clock read by isPastThreshold and passes the new scan values to the
     * Signal.
     */
    fun seenNow(rssi: Int, txPowerLevel: Int) {
        lastSeen = Date()
        signal.update(rssi, txPowerLevel)
    }

    /**
     * Whole seconds since lastSeen, compared with lastSeenThreshold (5). Because the division by
     * 1000 truncates, 5.9 s gives 5 and false, while 6.2 s gives 6 and true.
     */
    val isPastThreshold: Boolean
        get() {
            val end = Date()
            val diff = end.time - this.lastSeen.time
            val diffSec = diff / 1000
            val threshold: Long = lastSeenThreshold.toLong()
            return diffSec > threshold
        }

    /**
     * Percentage of storage in use, for example 250 of 1000 bytes gives 25.0.
     */
    fun dataStoragePercentFull(): Double {
        return usedBytes.toDouble() / totalBytes.toDouble() * 100.0
    }

    /**
     * Dispatches on response.type. Each branch first checks the packet's runtime class and returns
     * silently when it doesn't match, so a wrong or unknown packet changes nothing except
     * lastUpdated.
     */
    fun update(response: Packet, request: PacketRequest) {
        lastUpdated = Date()
        when (response.type) {
            PacketType.readings -> {
                if (response !is ReadingsPacket) {
                    return
                }
                if (request.packet !is RequestPacket) {
                    return
                }
                val readingsPacket = response
                val requestPacket = request.packet
                // The sensor list is rebuilt only for a request whose two params both equal
                // 0xFFFF. Any other readings request is ignored here.
                if (requestPacket.param1 == requestPacket.param2) {
                    if (requestPacket.param1 == Ushort(0xFFFF)) {
                        sensors = ArrayList()
                        // Only the first data record is read, and first() throws
                        // NoSuchElementException if the packet has none.
                        val dataRecord = readingsPacket.dataRecordArray.first()
                        var i = 0
                        // i runs across all sensors. A sensor with 2 measurements takes values 0
                        // and 1, and the next one with 3 takes values 2 to 4. Skipped ids take no
                        // values.
                        for (id in readingsPacket.sensorIdArray) {
                            val sensor = SensorFactory.make(id.toInt())
                            if (sensor is SensorNoHardware) {
                                continue
                            }
                            for (m: DecaMeasurement in sensor.measurements) {
                                // When values run out, only this sensor's loop breaks. Each later
                                // sensor logs the warning again and is left with unset
                                // measurements.
                                if (i >= dataRecord.records.size) {
                                    Logger.warning("Less data was received than was expected for a readings packet.")
                                    break
                                }
                                m.set(dataRecord.records.get(i).toDouble())
                                i++
                            }
                            sensor.reProcessData()
                            // A barometer or battery replaces the old one only if the packet lists
                            // one. Otherwise the previous object stays.
                            if (sensor is SensorBarometer) {
                                barometer = sensor
                            } else if (sensor is SensorBattery) {
                                battery = sensor
                            } else {
                                sensors.add(sensor)
                            }
                        }
                    }
                }
            }
            PacketType.deviceID -> {
                if (response !is DeviceIdPacket) {
                    return
                }
                val deviceIdPacket = response
                // Overwrites the identity and the radio and cellular flags with what the device
                // reports.
                serialNumber = deviceIdPacket.serialNumber
                type = deviceIdPacket.deviceType
                radioEnabled = deviceIdPacket.radioEnabled
                cellularEnabled = deviceIdPacket.cellularEnabled
                }
            PacketType.measurement -> {
                if (response !is MeasurementPacket) {
                    return
                }
                val measurementPacket = response
                // The packet value is divided by 60 with integer division, so 90 becomes 1 minute
                // and 59 becomes 0, which timeLeft() reports as not logging. The new Interval
                // reuses the context of the current one.
                measurementInterval = Interval(measurementPacket.interval.toInt() / 60, measurementInterval.baseContext)
            }
            PacketType.metadata -> {
                if (response !is MetadataPacket) {
                    return
                }
                val metadataPacket = response
                // NUL characters padding the fixed-length text fields are removed.
                name = metadataPacket.deviceName.filter { it != '\u0000' }
                siteName = metadataPacket.siteName.filter { it != '\u0000' }
                val nodeElevation = metadataPacket.nodeElevation
                // Sixteen per-sensor elevations, kept in packet order next to the node elevation.
                val sensorElevation = mutableListOf(
                        metadataPacket.sensorElevation1,
                        metadataPacket.sensorElevation2,
                        metadataPacket.sensorElevation3,
                        metadataPacket.sensorElevation4,
                        metadataPacket.sensorElevation5,
                        metadataPacket.sensorElevation6,
                        metadataPacket.sensorElevation7,
                        metadataPacket.sensorElevation8,
                        metadataPacket.sensorElevation9,
                        metadataPacket.sensorElevation10,
                        metadataPacket.sensorElevation11,
                        metadataPacket.sensorElevation12,
                        metadataPacket.sensorElevation13,
                        metadataPacket.sensorElevation14,
                        metadataPacket.sensorElevation15,
                        metadataPacket.sensorElevation16)
                elevation = Elevation(nodeElevation, sensorElevation)
                }
            PacketType.asciiCommand -> {
                if(response !is AsciiCommandPacket){
                    return
                }
                if (request.packet !is AsciiCommandPacket) {
                    return
                }
                val responsePacket = response
                val requestPacket = request.packet
                // The branch is picked by the request's command text, while the reply text is what
                // gets parsed. Unknown commands change nothing.
                val command = requestPacket.text
                when (command) {
                    "get -ver" -> {
                        // The version is the second space-separated token, so a reply of "X 2.1"
                        // yields "2.1". A reply with fewer than two tokens is ignored.
                        val elements = responsePacket.text.split(" ")
                        if (elements.size < 2) {
                            return
                        }
                        val versionString = elements[1]
                        firmwareVersion = VersionNumber(versionString)
                    }
                    "get -name" -> {
                        name = responsePacket.text
                    }
                    "get -site" -> {
                        siteName = responsePacket.text
                    }
                    "get -trait" -> {
                        try {
                            val trait = responsePacket.text.toInt()
                            val traitUbyte = Ubyte(trait)
                            // Bit 0 of the reply sets radioEnabled and bit 1 sets cellularEnabled,
                            // so "3" enables both and "2" only cellular. The trait field itself is
                            // not changed.
                            radioEnabled = Bits.isBitSet(0, traitUbyte)
                            cellularEnabled = Bits.isBitSet(1, traitUbyte)
                        } catch (ex: Exception) {
                            Logger.error("Could not process trait")
                            return
                        }
                    }
                    "get -interval" -> {
                        try {
                            // The reply is in seconds and becomes whole minutes, for example "900"
                            // gives 15. A non-numeric reply throws NumberFormatException, which is
                            // caught and logged, leaving the interval as it was.
                            val seconds = responsePacket.text.toInt()
                            measurementInterval = Interval(seconds / 60, measurementInterval.baseContext)
                        } catch (ex: Exception) {
                            Logger.error("Could not process measurement interval")
                            return
                        }
                    }
                    "dump enum used" -> {
                        // Strips literal backslash-zero sequences, spaces and NUL characters
                        // before splitting on "of". For example, "1200 of 4096" becomes
                        // "1200of4096" and then ["1200", "4096"].
                        val formatted = responsePacket.text.replace("\\0", "")
                                .replace(" ", "")
                                .replace("\u0000", "")
                        val split = formatted.split("of")
                        if (split.size != 2) {
                            return
                        }
                        val used: Int
                        val total: Int
                        // Both numbers are parsed before either field is assigned, so a bad total
                        // leaves both counts unchanged. Exceptions from estimateTimeLeft() are
                        // caught here as well.
                        try {
                            used = split.get(0).toInt()
                            total = split.get(1).toInt()
                            usedBytes = used
                            totalBytes = total
                            if (used >= total) {
                                usedBytes = total
                            }
                            estimateTimeLeft()
                        } catch (ex: Exception) {
                            Logger.error("Could not process used memory")
                            return
                        }
                    }
                    }
            }
            PacketType.location -> {
                if (response !is LocationPacket) {
                    return
                }
                val locationPacket = response
                latitude = locationPacket.latitude * 0.0000001
                longitude = locationPacket.longitude * 0.0000001
                altitude = locationPacket.altitude * 0.001
            }
            PacketType.sensorConfig -> {
                if (response !is SensorConfigPacket) {
                    return
                }
                val sensorConfigPacket = response
                val sensorIdArray = sensorConfigPacket.sensorIdArray

                //Before building the new sensor list, save the previous set of data.
                val previousMeasurements = allRawMeasurements()

                //Now use the new list of sensors and set the appropriate data
                sensors.clear()
                var i = 0
                for (id in sensorIdArray) {
                    val sensor = SensorFactory.make(id.toInt())
                    // As in the readings branch, an id with no hardware is skipped.
                    if (sensor is SensorNoHardware) {
                        continue
                    }
                    for (m: DecaMeasurement in sensor.measurements) {
                        if (i >= previousMeasurements.size) {
                            Logger.warning("Less data was received than was expected for a readings packet.")
                            break
                        }
                        m.set(previousMeasurements.get(i))
                        i++
                    }
                    sensor.reProcessData()
                    if (sensor is SensorBarometer) {
                        barometer = sensor
                    } else if (sensor is SensorBattery) {
                        battery = sensor
                    } else {
                        sensors.add(sensor)
                    }
                }
            }
            PacketType.sensorMeta -> {
                if (response !is SensorMetaPacket) {
                    return
                }
                val sensorMetaPacket = response
                // port is an index into sensors, which excludes the barometer, the battery and
                // skipped ids. A port past the end is ignored.
                val port = sensorMetaPacket.portNumber.toInt()
                if (port < sensors.size) {
                    val sensor = sensors.get(port)
                    // A version of 0xFFFF leaves the sensor's firmware version unchanged.
                    if (sensorMetaPacket.sensorVersion.toInt() != 0xFFFF) {
                        sensor.sensorFirmware = VersionNumber(sensorMetaPacket.sensorVersion.toString())
                    }
                }
            }
            PacketType.radio -> {
                if (response !is RadioPacket) {
                    return
                }
                val radioPacket = response
                // All five radio settings are copied as received, with no checks.
                radioModuleType = radioPacket.moduleType
                radioChannel = radioPacket.channel
                radioMaskLow = radioPacket.maskLow
                radioMaskHigh = radioPacket.maskHigh
                radioPowerSetting = radioPacket.power
            }
            PacketType.cellularConfig -> {
                if (response !is CellularConfigPacket) {
                    return
                }
                val cellularConfigPacket = response
                // Builds a new settings object from the packet each time, replacing any previous
                // one.
                cellularSettings = CellularSettings(
                        cellularConfigPacket.reportTimes,
                        cellularConfigPacket.apn,
                        cellularConfigPacket.apnUser,
                        cellularConfigPacket.apnPassword,
                        cellularConfigPacket.prefMCC,
                        cellularConfigPacket.prefMNC,
                        cellularConfigPacket.forceCarrier)
                }

                else -> {}
            }
        }

    /**
     * Divides free bytes by a per-interval count and stores both the result and its text. Only
     * real sensors in the sensors list add to the count, so the barometer and battery are not
     * counted.
     */
    fun estimateTimeLeft() {
        // Fixed record fields plus one per measurement of each real sensor
        var numRecords = 6 + 4 + 4 + 4
        for (sensor in sensors) {
            if (sensor.isRealSensor) {
                numRecords += sensor.measurements.size
            }
        }
        intervalsLeft = (totalBytes - usedBytes) / numRecords.toDouble()
        estimatedTimeLeft = timeLeft(measurementInterval, intervalsLeft!!)
    }

    /**
     * Falls back to 1000 intervals, with a warning, when no storage reply has been processed yet.
     */
    fun timeLeft(interval: Interval): String {
        if (intervalsLeft != null) {
            return timeLeft(interval, intervalsLeft!!)
        }
        Logger.warning("Reported time left, but it is inaccurate because we do not have intervals left from the device.")
        val reportedIntervals = 1000.0
        return timeLeft(interval, reportedIntervals)
    }

    /**
     * A 0-minute interval returns the lowercased "not logging" text. Otherwise the unit is picked
     * by the first threshold met: up to 1.5 minutes, up to 60 minutes, up to 24 hours, up to 365
     * days, then years.
     */
    fun timeLeft(interval: Interval, intervalsLeft: Double): String {
        if (interval.minutes == 0) {
            return LocalizedString["time_Off_not_logging", applicationContext].lowercase()
        }
        // Worked example: 120.67 intervals at 900 s give 108,600 s, which is 1810 minutes or 30.2
        // hours. Past 24 hours this gives 1.26 days, or 0.04 months, so the days text is used.
        val secondsLeft = intervalsLeft * interval.seconds
        val minutesLeft = secondsLeft / 60.0
        val hoursLeft = minutesLeft / 60.0
        val daysLeft = hoursLeft / 24.0
        val monthsLeft = daysLeft / 30
        if (minutesLeft <= 1.5) {
            return LocalizedString["time_about_a_minute", applicationContext]
        } else if (minutesLeft <= 60) {
            val format = LocalizedString["time_minutes_formatted", applicationContext]
            return String.format(format, minutesLeft)
        } else if (hoursLeft <= 24) {
            val format = LocalizedString["time_hours_formatted", applicationContext]
            return String.format(format, hoursLeft)
        } else if (daysLeft <= 365) {
            // Between 60 and 365 days the text switches to months, counted as 30 days each. For
            // example, 100 days reads as 3.33 months.
            if (monthsLeft > 2) {
                val format = LocalizedString["time_months_formatted", applicationContext]
                return String.format(format, monthsLeft)
            } else {
                val format = LocalizedString["time_days_formatted", applicationContext]
                return String.format(format, daysLeft)
            }
        } else {
            // Beyond 365 days, years are days / 365, so 10,000 hourly intervals (416.7 days) give
            // 1.14.
            val format = LocalizedString["time_years_formatted", applicationContext]
            val yearsLeft = daysLeft / 365
            return String.format(format, yearsLeft)
        }
    }

    /**
     * Collects the raw, unprocessed values in a fixed order: every listed sensor's measurements,
     * then the battery's, then the barometer's. The sensorConfig branch relies on this order to
     * carry values over to a rebuilt list.
     */
    fun allRawMeasurements(): ArrayList<Double> {
        val rawData = ArrayList<Double>()
        for (sensor in sensors) {
            for (m: DecaMeasurement in sensor.measurements) {
                rawData.add(m.raw)
            }
        }
        if (battery != null) {
            for (m: DecaMeasurement in battery!!.measurements) {
                rawData.add(m.raw)
            }
        }
        if (barometer != null) {
            for (m: DecaMeasurement in barometer!!.measurements) {
                rawData.add(m.raw)
            }
        }
        return rawData
    }

    /**
     * Runs each sensor's reProcessData() on its stored values: barometer first, then battery, then
     * the listed sensors.
     */
    fun reProcessSensorData() {
        if (barometer != null) {
            barometer!!.reProcessData()
        }
        if (battery != null) {
            battery!!.reProcessData()
        }
        for (s in sensors) {
            s.reProcessData()
        }
    }

    /**
     * Device firmware is looked up under the device number as a decimal string, for example "12".
     * Sensor firmware is looked up as "s" plus the sensor number, for example "s5". Only the
     * sensors list is checked, not the barometer or battery.
     */
    fun setFirmwareUpdateAvailabilities(firmwareFileManager: FirmwareFileManager) {
        val deviceFirmware = firmwareFileManager.firmwareFiles.get(type.deviceNumber.toInt().toString())
        if (deviceFirmware != null && firmwareVersion != null) {
            // The flag is true only when the file's version compares greater than the installed
            // version.
            isFirmwareUpdateAvailable = deviceFirmware.version > firmwareVersion!!
        }
        for (sensor in sensors) {
            val sensorFirmware = firmwareFileManager.firmwareFiles.get("s${sensor.number}")
            if (sensorFirmware != null && sensor.sensorFirmware != null) {
                sensor.isFirmwareUpdateAvailable = sensorFirmware.version > sensor.sensorFirmware!!
            }
        }
    }

    companion object {
        /**
         * Seconds of silence allowed before isPastThreshold turns true.
         */
        private val lastSeenThreshold = 5
    }

    init {
        // Falls back to an empty string when there is no Bluetooth device or it reports no name.
        name = if (bluetoothDevice != null && bluetoothDevice.name != null) (bluetoothDevice.name) else ""
        macAddress = bluetoothDevice?.address ?: ""
        serialNumber = ""
        siteName = ""
        // Starts with no elevation and no per-sensor values until a metadata packet arrives.
        elevation = Elevation(MetadataPacket.noElevation, ArrayList())
        this.type = DeviceType.notRecognized
        lastSeen = Date()
        signal = Signal(rssi, txPowerLevel)
        sensors = ArrayList()
        serialNumber = serial
        this.trait = trait
        this.type = type
        // A 0-minute interval, which timeLeft() reports as not logging until an interval reply is
        // processed.
        measurementInterval = Interval(0, base)
        cellTestManager = CellNetworkTestManager(base)
    }
}
