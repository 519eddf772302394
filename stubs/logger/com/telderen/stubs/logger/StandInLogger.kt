/*
 * Stand-in for a data logger on the air, driving Robolectric's Bluetooth shadows: it advertises
 * the UART service, takes the GATT connection, joins each request from the 20-byte chunks written
 * to RX, parses it with the project's PacketFactory and answers in 20-byte notifications on TX
 * with packets that the project's packet classes build from its state (stubs/logger/loggers.json).
 */
package com.telderen.stubs.logger

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.packets.custom.AsciiCommandPacket
import com.telderen.packets.custom.CellularConfigPacket
import com.telderen.packets.custom.CommandPacket
import com.telderen.packets.custom.FirmwarePacket
import com.telderen.packets.custom.DataRecord
import com.telderen.packets.custom.DeviceIdPacket
import com.telderen.packets.custom.LocationPacket
import com.telderen.packets.custom.MeasurementPacket
import com.telderen.packets.custom.MetadataPacket
import com.telderen.packets.custom.RadioPacket
import com.telderen.packets.custom.ReadingsPacket
import com.telderen.packets.custom.RequestPacket
import com.telderen.packets.custom.SensorConfigPacket
import com.telderen.packets.custom.SensorMetaPacket
import com.telderen.sensors.SensorFactory
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class StandInLogger(json: JSONObject) {

    companion object {
        val UART_SERVICE: UUID = UUID.fromString("deca0001-10c7-43a8-8c9f-42b70e03808d")
        val UART_RX: UUID = UUID.fromString("deca0002-10c7-43a8-8c9f-42b70e03808d")
        val UART_TX: UUID = UUID.fromString("deca0003-10c7-43a8-8c9f-42b70e03808d")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val CHUNK = 20

        fun load(file: File = File("stubs/logger/loggers.json")): List<StandInLogger> {
            val array = JSONArray(file.readText())
            return (0 until array.length()).map { StandInLogger(array.getJSONObject(it)) }
        }

        private var onAir = listOf<StandInLogger>()

        /** Puts every logger of the data file on the air, in place of any there before, and returns them. */
        fun advertiseAll(): List<StandInLogger> {
            onAir.forEach { it.radio.shutdownNow() }
            onAir = load().onEach { it.advertise() }
            return onAir
        }
    }

    // State, from the data file and then from what the app writes.
    var name = json.getString("name")
    var site = json.getString("site")
    val serial = json.getString("serial")
    val address = json.getString("address")
    val rssi = json.getInt("rssi")
    val trait = json.getInt("trait")
    var interval = json.getInt("interval")
    val memoryUsed = json.getInt("memoryUsed")
    val memoryTotal = json.getInt("memoryTotal")
    var version = json.getString("version")
    val location = json.getJSONObject("location")
    var timeZone = json.getInt("timeZone")
    var elevations = jsonInts(json.getJSONArray("elevations"))
    val sensors = json.getJSONArray("sensors")
    var sensorIds = (0 until sensors.length()).map { sensors.getJSONObject(it).getInt("id") }
    val battery = jsonInts(json.getJSONArray("battery"))
    val barometer = jsonInts(json.getJSONArray("barometer"))
    var answers = json.getBoolean("answers")
    var cellular: JSONObject? = json.optJSONObject("cellular")

    /** Takes firmware updates; what it sends goes out ahead of the answer. */
    val firmware = FirmwareReceiver { send(it.data()) }

    /** Every request the logger understood, in order, for whoever looks on. */
    val received = ArrayList<Packet>()

    val device: BluetoothDevice = ShadowBluetoothDevice.newInstance(address)
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private val radio = Executors.newSingleThreadScheduledExecutor()
    private val incoming = ArrayList<Byte>()
    private var incomingSize = 0
    private val tx = BluetoothGattCharacteristic(UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
    private val rx = BluetoothGattCharacteristic(UART_RX, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)

    init {
        shadowOf(device).setName(name)
        tx.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        shadowOf(device).setGattConnectionInterceptor { newGatt -> accept(newGatt) }
    }

    private fun jsonInts(array: JSONArray) = (0 until array.length()).map { array.getInt(it) }

    private var advertising: ScheduledFuture<*>? = null
    private var scanResult: ScanResult? = null

    /** How long the logger takes to answer a request. */
    var answerDelay = 0L

    /**
     * Advertises the UART service with the serial in bytes 1 to 8 of the manufacturer data: once
     * for scans started later, and every half second to the scans running.
     */
    fun advertise() {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(UART_SERVICE.leastSignificantBits).putLong(UART_SERVICE.mostSignificantBits).array()
        val manufacturer = byteArrayOf(0x00) + serial.toByteArray(Charsets.US_ASCII)
        // Flags, the service, the TX power (-59 dBm at 1 m) that signal strength is judged by, and
        // the manufacturer data.
        val bytes = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid + byteArrayOf(2, 0x0A, -59) +
                byteArrayOf((manufacturer.size + 3).toByte(), 0xFF.toByte(), 0x59, 0x00) + manufacturer
        val result = ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, System.nanoTime())
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        scanner.addScanResult(result)
        scanResult = result
        advertising = radio.scheduleAtFixedRate({
            // A scan list changing under this look is looked at again next time; an exception
            // here would end the advertising for good.
            runCatching { scanner.activeScans.toList().forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) } }
        }, 500, 500, TimeUnit.MILLISECONDS)
    }

    /** The logger goes off the air. */
    fun stopAdvertising() {
        advertising?.cancel(false)
        ReflectionHelpers.getField<MutableSet<ScanResult>>(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner), "scanResults").remove(scanResult)
    }

    /** The app opened a GATT connection: offer the UART service and take the link up. */
    private fun accept(newGatt: BluetoothGatt) {
        gatt = newGatt
        val shadow = shadowOf(newGatt)
        appCallback = shadow.gattCallback
        val service = BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(tx)
        service.addCharacteristic(rx)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(tx)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            // The radio reports link changes later, on its own thread, and never after close().
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                radio.execute { if (!shadow.isClosed) appCallback!!.onConnectionStateChange(gatt, status, newState) }
            }
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = appCallback!!.onServicesDiscovered(gatt, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = appCallback!!.onDescriptorWrite(gatt, descriptor, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val chunk = characteristic.value.copyOf()
                radio.schedule({ take(chunk) }, 20, TimeUnit.MILLISECONDS) // the logger hears it a moment later, as over the air
                appCallback!!.onCharacteristicWrite(gatt, characteristic, status)
            }
        })
        radio.schedule({ shadow.notifyConnection(address) }, 50, TimeUnit.MILLISECONDS)
    }

    /** The link drops without the app asking. */
    fun drop() {
        val gatt = gatt ?: return
        // 8 is the link supervision time-out that a logger out of range gives.
        ReflectionHelpers.setField(shadowOf(gatt), "isConnected", false)
        radio.execute { appCallback?.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED) }
    }

    /** Joins one request from its chunks; a whole one is parsed and answered 10 ms later, as over a real link. */
    private fun take(chunk: ByteArray) {
        if (incoming.isEmpty()) {
            incomingSize = PacketFactory.getPacketSize(chunk, PacketFactory.getPacketType(chunk))
        }
        incoming.addAll(chunk.toList())
        if (incoming.size < incomingSize) return
        val data = incoming.toByteArray()
        incoming.clear()
        val request = PacketFactory.create(data)
        received.add(request)
        if (!answers) return
        answer(request)?.let { packet -> radio.schedule({ send(packet.data()) }, answerDelay, TimeUnit.MILLISECONDS) }
    }

    /** Sends data to the app in 20-byte notifications on TX. */
    fun send(data: ByteArray) {
        val gatt = gatt ?: return
        if (!shadowOf(gatt).isConnected) return
        for (start in data.indices step CHUNK) {
            val chunk = data.copyOfRange(start, minOf(start + CHUNK, data.size))
            tx.value = chunk
            appCallback?.onCharacteristicChanged(gatt, tx, chunk)
        }
    }

    /** The packet the logger sends back for a request, built from its state. */
    fun answer(request: Packet): Packet? = when (request) {
        is RequestPacket -> when (request.packetType) {
            PacketType.deviceID -> DeviceIdPacket().apply {
                serialNumber = serial
                deviceType = DeviceType.zl6
                this.trait = Ubyte(this@StandInLogger.trait)
            }
            PacketType.measurement -> MeasurementPacket().apply { interval = Ushort(this@StandInLogger.interval) }
            PacketType.metadata -> metadata()
            PacketType.location -> LocationPacket().apply {
                latitude = location.getInt("latitude")
                longitude = location.getInt("longitude")
                altitude = location.getInt("altitude")
            }
            PacketType.readings -> readings()
            PacketType.sensorMeta -> sensorMeta(request.param1.toInt())
            PacketType.radio -> RadioPacket()
            PacketType.cellularConfig -> cellularConfig()
            else -> null
        }
        is AsciiCommandPacket -> ascii(request.text)?.let { PacketFactory.createAsciiCommandPacket(it) }
        is MetadataPacket -> {
            name = request.deviceName.trimEnd()
            site = request.siteName.trimEnd()
            elevations = listOf(request.nodeElevation, request.sensorElevation1, request.sensorElevation2, request.sensorElevation3,
                    request.sensorElevation4, request.sensorElevation5, request.sensorElevation6, request.sensorElevation7,
                    request.sensorElevation8, request.sensorElevation9, request.sensorElevation10, request.sensorElevation11,
                    request.sensorElevation12, request.sensorElevation13, request.sensorElevation14, request.sensorElevation15,
                    request.sensorElevation16).map { it.toInt() }
            metadata()
        }
        is MeasurementPacket -> {
            interval = request.interval.toInt()
            MeasurementPacket().apply { interval = request.interval }
        }
        is SensorConfigPacket -> {
            sensorIds = request.sensorIdArray.map { it.toInt() }.filter { it != 0 && it != 133 && it != 134 }
            PacketFactory.createSensorConfigPacket(request.sensorIdArray.toTypedArray())
        }
        is CommandPacket -> if (request.command.toInt() == FirmwareReceiver.UPDATE_COMMAND) firmware.start(request) else null
        is FirmwarePacket -> firmware.take(request)
        is CellularConfigPacket -> {
            cellular = JSONObject().put("reportTimes", request.reportTimes.longValue()).put("apn", request.apn.trimEnd('\u0000', ' '))
                    .put("user", request.apnUser.trimEnd('\u0000', ' ')).put("password", request.apnPassword.trimEnd('\u0000', ' '))
                    .put("mcc", request.prefMCC.toInt()).put("mnc", request.prefMNC.toInt()).put("forceCarrier", request.forceCarrier.toInt())
            cellularConfig()
        }
        else -> null
    }

    /** The text the logger answers to an ASCII command, or null for none. */
    fun ascii(command: String): String? {
        val words = command.trim('\u0000', ' ').split(" ")
        return when {
            command == "get -ver" -> version
            command == "dump enum used" -> "$memoryUsed of $memoryTotal"
            command == "get -tz" -> timeZone.toString()
            words.size == 3 && words[0] == "set" && words[1] == "-tz" -> { timeZone = words[2].toInt(); "OK" }
            command == "get -name" -> name
            command == "get -site" -> site
            command == "get -trait" -> trait.toString()
            command == "get -interval" -> interval.toString()
            words[0] == "sdicmd" -> sdi(command)
            words[0] == "gsm" || command == "get -server" -> modem.answer(command)
            else -> "ERROR: unknown command"
        }
    }

    private fun metadata(): MetadataPacket {
        val heights = (0 until 17).map { (elevations.getOrNull(it) ?: MetadataPacket.noElevation.toInt()).toShort() }
        // Names go out NUL-padded to their field widths, as a logger keeps them.
        return PacketFactory.createMetadataPacket(name.padEnd(18, '\u0000'), site.padEnd(22, '\u0000'), heights[0], heights.drop(1).toTypedArray())
    }

    /** One record: the raw values of each port's sensor, then the battery's and barometer's. */
    private fun readings(): ReadingsPacket {
        val ids = sensorIds + listOf(133, 134)
        val values = sensorIds.flatMap { id -> rawOf(id) } + battery + barometer
        return ReadingsPacket().apply {
            size = Ushort(16 + 18 + 4 + values.size * 2 + 2)
            numRecords = Ubyte(1)
            sensorIdArray = ArrayList(ids.map { Ubyte(it) })
            dataRecordArray = arrayListOf(DataRecord(Date(0), sensorIdArray, values.map { Ushort(it) }))
        }
    }

    /** The data file's entry for the sensor with this id, if it has one. */
    fun sensorData(id: Int?): JSONObject? =
            (0 until sensors.length()).map { sensors.getJSONObject(it) }.firstOrNull { it.getInt("id") == id }

    private fun rawOf(id: Int): List<Int> =
            // A sensor the data gives no values for (one the app just configured) reads zeros.
            sensorData(id)?.let { jsonInts(it.getJSONArray("raw")) } ?: List(SensorFactory.make(id).measurements.size) { 0 }

    private fun sensorMeta(port: Int): SensorMetaPacket = SensorMetaPacket().apply {
        portNumber = Ubyte(port)
        val id = sensorIds.getOrNull(port) ?: 0
        sensorID = Ubyte(id)
        sensorData(id)?.let { sensorVersion = Ushort(it.getInt("version")) }
    }

    private fun cellularConfig(): CellularConfigPacket = CellularConfigPacket().apply {
        val settings = cellular ?: JSONObject()
        reportTimes = Uint(settings.optLong("reportTimes"))
        apn = settings.optString("apn")
        apnUser = settings.optString("user")
        apnPassword = settings.optString("password")
        prefMCC = Ushort(settings.optInt("mcc"))
        prefMNC = Ushort(settings.optInt("mnc"))
        forceCarrier = Ubyte(settings.optInt("forceCarrier"))
    }
}
