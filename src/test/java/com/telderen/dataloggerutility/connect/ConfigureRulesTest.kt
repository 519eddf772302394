/*
 * Checks configuration rules without opening any screen. saved() builds a Device as read from a
 * logger, lets a lambda change ConfigurationManager's newDevice, and returns the requests that
 * saveChanges queued, so each assertion sees only the packets for what changed. The shared
 * depth-unit preference is set to cm first, because elevations convert through it. The report-time
 * tests fix the 32-bit layout: bits 0 to 23 are upload hours and bits 24 to 31 are flags. The
 * clock test taps a 200 by 200 ClockView at computed angles.
 */
package com.telderen.dataloggerutility.connect

import android.view.MotionEvent
import com.telderen.dataloggerutility.manager.ConfigurationManager
import com.telderen.dataloggerutility.model.CellularSettings
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.Elevation
import com.telderen.dataloggerutility.model.Elevation.Units
import com.telderen.dataloggerutility.model.Interval
import com.telderen.dataloggerutility.model.ReportTimes
import com.telderen.dataloggerutility.model.UploadFrequency
import com.telderen.packets.DeviceType
import com.telderen.packets.PacketType
import com.telderen.packets.custom.CellularConfigPacket
import com.telderen.packets.custom.MeasurementPacket
import com.telderen.packets.custom.MetadataPacket
import com.telderen.packets.custom.SensorConfigPacket
import com.telderen.sensors.DataTypes
import com.telderen.sensors.SensorFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

/** The rules the configure screens rest on: change detection and packets, report times, depth units, the clock dial. */
@RunWith(RobolectricTestRunner::class)
class ConfigureRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This marker fills an unused sensor-depth slot.
     */
    private val none = MetadataPacket.noElevation

    /** Packets saved after a change to a logger read as: depths in mm, one sensor, cellular with a forced carrier. */
    private fun saved(change: (Device) -> Unit): List<Pair<PacketType, Any>> {
        val depthUnits = DataTypes.preferenceTypes.first { it.preferenceTitle == "Installation Height/Depth" }
        // The depth preference is shared static state. Setting it to cm makes an edit of -35 go
        // out as -350 mm.
        depthUnits.setPreferred(depthUnits.options.first { it.preferenceString == Units.cm.preferenceName })
        val device = Device(null, -50, -59, context, DeviceType.zl6, 3, "z6-01002").apply {
            name = "Orchard"; siteName = "Block B"
            // The node is at 0 mm, sensor 1 at -200 mm, and sensor 2 is unused.
            elevation = Elevation(0, listOf<Short>(-200, none))
            measurementInterval = Interval(60, context); sensors = arrayListOf(SensorFactory.make(252))
            cellularSettings = CellularSettings(Uint(0), "internet  ", "", "", Ushort(0), Ushort(0), Ubyte(1))
        }
        val manager = ConfigurationManager(device)
        change(manager.newDevice)
        // saveChanges returns a list of messages; none are expected for these edits.
        assertEquals(emptyList<String>(), manager.saveChanges())
        // Each queued request is paired as its expected reply type and its packet.
        return manager.requests.map { it.expectedPacketType to it.packet }
    }

    @Test
    fun configurationManagerSendsOnlyWhatChanged() {
        // An unchanged device queues no packets.
        assertEquals(emptyList<Any>(), saved { })
        val metadata = saved { it.name = "Cherry" }.single().second as MetadataPacket
        assertEquals(listOf("Cherry", "Block B"), listOf(metadata.deviceName.trimEnd(), metadata.siteName.trimEnd()))
        // The other elevations go out as they were read, with the marker kept for the unused slot.
        assertEquals(listOf<Short>(0, -200, none), listOf(metadata.nodeElevation, metadata.sensorElevation1, metadata.sensorElevation2))
        // A change of -35 cm is sent as -350 mm, while sensor 1 keeps its -200.
        val depth = saved { it.elevation.convertedSensorElevations!![1] = -35 }.single().second as MetadataPacket
        assertEquals(listOf<Short>(-200, -350), listOf(depth.sensorElevation1, depth.sensorElevation2))
        // Interval(30) goes out as 1800, which is 60 per unit.
        assertEquals(Ushort(1800), (saved { it.measurementInterval = Interval(30, context) }.single().second as MeasurementPacket).interval)
        // The sensor id array has 18 bytes, with the chosen id first and zeros after it.
        assertEquals(listOf(Ubyte(0x78)) + List(17) { Ubyte(0) },
                (saved { it.sensors[0] = SensorFactory.make(0x78) }.single().second as SensorConfigPacket).sensorIdArray)
        val cellular = saved { it.cellularSettings!!.apply { apn = "m2m.example"; reportTimes.setUploadFrequency(UploadFrequency.OnePerHour) } }
                .single().second as CellularConfigPacket
        // OnePerHour sets only bit 24 (uploadEnabled). forceCarrier keeps the 1 that was read.
        assertEquals(listOf("m2m.example", Uint(1L shl 24), Ubyte(1)), listOf(cellular.apn.trimEnd(), cellular.reportTimes, cellular.forceCarrier))
        // Four changed areas produce one packet each, in this order.
        assertEquals(listOf(PacketType.metadata, PacketType.measurement, PacketType.sensorConfig, PacketType.cellularConfig), saved {
            it.siteName = "Block C"; it.measurementInterval = Interval(5, context)
            it.sensors[0] = SensorFactory.make(0x78); it.cellularSettings!!.user = "bob"
        }.map { it.first })
    }

    @Test
    fun reportTimesBitFieldBothWays() {
        val times = ReportTimes(Uint((1L shl 0) or (1L shl 11) or (1L shl 12) or (1L shl 23)))
        // amUploadTimes followed by pmUploadTimes forms 24 entries. Bits 0, 11, 12 and 23 map to
        // hours 0 and 11 of each half.
        assertEquals(listOf(0, 11, 12, 23), (0 until 24).filter { (times.amUploadTimes + times.pmUploadTimes)[it] })
        // Flag i lives in bit 24 plus i: uploadEnabled is bit 24 and lastBitSet is bit 31.
        val flags = listOf(ReportTimes::uploadEnabled, ReportTimes::moreThan6UploadsEnabled, ReportTimes::intervalCheckOverrideEnabled,
                ReportTimes::fourReportsPerHourSelected, ReportTimes::nightModeSelected, ReportTimes::fifteenMinuteModesAvailable,
                ReportTimes::reportAtMeasurementIntervalEnabled, ReportTimes::lastBitSet)
        for ((i, flag) in flags.withIndex()) {
            val read = ReportTimes(Uint(1L shl (24 + i)))
            assertEquals(listOf(flag), flags.filter { it.get(read) })
            assertEquals(Uint(1L shl (24 + i)), read.getRawValue())
        }
        // setUploadTime(1) sets bit 0 and setUploadTime(24) sets bit 23. setUploadTimes(true, …)
        // then rewrites bits 0 to 11 so that only bit 5 is set, which leaves (1 shl 23) or (1 shl
        // 5).
        val written = ReportTimes(Uint(0)).apply { setUploadTime(1, true); setUploadTime(24, true); setUploadTimes(true, List(12) { it == 5 }) }
        // An all-ones value reads and writes back unchanged.
        assertEquals(listOf(Uint((1L shl 23) or (1L shl 5)), Uint(0xFFFFFFFFL)), listOf(written.getRawValue(), ReportTimes(Uint(0xFFFFFFFFL)).getRawValue()))
    }

    @Test
    fun reportTimesUploadFrequencyRules() {
        val hourly = ReportTimes(Uint(0))
        hourly.setUploadFrequency(UploadFrequency.FourPerHour)  // not offered without 15-minute modes
        // The refused request leaves the raw value at 0, and the frequency reads as Off.
        assertEquals(listOf(Uint(0), UploadFrequency.Off), listOf(hourly.getRawValue(), hourly.getUploadFrequency()))
        hourly.setUploadFrequency(UploadFrequency.OnePerHour)
        assertEquals(listOf(Uint(1L shl 24), UploadFrequency.OnePerHour), listOf(hourly.getRawValue(), hourly.getUploadFrequency()))

        // Bit 29 is fifteenMinuteModesAvailable, the flag that lets the 15-minute frequencies be
        // chosen.
        val modes = 1L shl 29
        val times = ReportTimes(Uint(modes))
        // Each frequency sets uploadEnabled plus its own bit: none for OnePerHour, 27 for
        // FourPerHour, 28 for night mode and 30 for per-measurement-interval. Bit 29 stays set
        // throughout.
        for ((frequency, bit) in listOf(UploadFrequency.OnePerHour to 0L, UploadFrequency.FourPerHour to (1L shl 27),
                UploadFrequency.FourPerHourNightMode to (1L shl 28), UploadFrequency.PerMeasurementInterval to (1L shl 30))) {
            times.setUploadFrequency(frequency)
            assertEquals(Uint(modes or (1L shl 24) or bit), times.getRawValue())
            // Each written value reads back as the same frequency.
            assertEquals(frequency, ReportTimes(times.getRawValue()).getUploadFrequency())
        }
        times.setUploadFrequency(UploadFrequency.Off)  // keeps the mode, clears the upload
        // After PerMeasurementInterval, Off clears bit 24 but keeps bits 29 and 30.
        assertEquals(listOf(Uint(modes or (1L shl 30)), UploadFrequency.Off), listOf(times.getRawValue(), times.getUploadFrequency()))
        // 0b1011 shl 27 sets bits 27, 28 and 30 together; with all three set,
        // PerMeasurementInterval is the frequency read.
        assertEquals(UploadFrequency.PerMeasurementInterval, ReportTimes(Uint(modes or (1L shl 24) or (0b1011L shl 27))).getUploadFrequency())
    }

    @Test
    fun elevationConversionsAtTheBounds() {
        // This instance only serves the unit conversions below.
        val e = Elevation(none, emptyList())
        // Each unit's bounds go out in mm inside a Short and below the no-depth marker.
        assertEquals(listOf<Short>(Short.MIN_VALUE, 32_766, -32_760, 32_760, -32_740, 32_740),
                listOf(Units.mm, Units.cm, Units.`in`).flatMap { u -> listOf(u.min, u.max).map { e.convertedElevationToPacketReady(it, u) } })
        // mm read from the logger become whole units, truncated toward zero.
        assertEquals(listOf<Short>(3_276, -3_276, 1_290, -1_290, -15, -5), listOf(32_766, Short.MIN_VALUE, 32_766, Short.MIN_VALUE, -155, -150)
                .zip(listOf(Units.cm, Units.cm, Units.`in`, Units.`in`, Units.cm, Units.`in`)) { mm, u -> e.rawElevationToPreferred(mm.toShort(), u) })
        // The marker passes unchanged in both directions for each of the three units, giving six
        // values.
        assertEquals(List(6) { none }, Units.values().flatMap { listOf(e.rawElevationToPreferred(none, it), e.convertedElevationToPacketReady(none, it)) })
    }

    @Test
    fun clockViewTapTogglesTheHourUnderTheFinger() {
        var allow = true
        val updates = ArrayList<Boolean>()
        val clock = ClockView(context).apply {
            // With a 200 by 200 layout, the dial's centre is at (100, 100).
            layout(0, 0, 200, 200)
            setIsAM(true)
            delegate = object : ClockViewDelegate {
                override fun shouldAllowNewSelection() = allow
                override fun didUpdateSelection(isAM: Boolean, selections: List<Boolean>) { updates.add(isAM) }
            }
        }
        // A tap lands at radius 80 and the given angle, measured clockwise from twelve o'clock: x
        // is 100 + 80 sin, y is 100 - 80 cos.
        fun tap(degrees: Double) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            val radians = Math.toRadians(degrees)
            clock.onTouchEvent(MotionEvent.obtain(0, 0, it, (100 + 80 * Math.sin(radians)).toFloat(), (100 - 80 * Math.cos(radians)).toFloat(), 0))
        }
        for (hour in 0 until 12) {
            // hour * 30 + 15 hits the middle of that hour's section; for example, hour 2 is 75°.
            tap(hour * 30 + 15.0)
            assertEquals("hour $hour", List(12) { it == hour }, clock.getSelectedSections())
            // A second tap inside the same section clears it, so each hour starts from an empty
            // dial and adds two updates, 24 in all.
            tap(hour * 30 + 25.0)
        }
        assertEquals(List(24) { true }, updates)
        tap(15.0)
        allow = false  // the delegate may refuse a new hour but not a removal
        // At 45°, section 1 is refused while allow is false.
        tap(45.0)
        assertEquals(List(12) { it == 0 }, clock.getSelectedSections())
        // Removing hour 0 still works while new selections are refused.
        tap(15.0)
        assertEquals(List(12) { false }, clock.getSelectedSections())
    }
}
