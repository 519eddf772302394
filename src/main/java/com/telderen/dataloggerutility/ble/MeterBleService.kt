/*
 * Runs the Bluetooth LE link to data loggers. It scans for devices advertising a UART service,
 * connects over GATT and exchanges packets with the connected device through a first-in-first-out
 * request queue. Clients bind to get BleBinder, then start work with intents that onHandleIntent
 * handles on the IntentService worker thread, while GATT and Timer callbacks run on other threads
 * and share the same queue and flags. Outgoing packets leave one chunk per characteristic write,
 * and each write completion pulls the next chunk. Incoming notifications are joined until the size
 * announced by the first one is reached, then parsed, routed and matched against the head request.
 * Queueing a request does not send it: a SEND_PACKETS intent, a finished request or an
 * auto-refresh tick starts transmission.
 */
package com.telderen.dataloggerutility.ble

import android.app.IntentService
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.os.ParcelUuid
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.telderen.dataloggerutility.MainActivity
import com.telderen.dataloggerutility.model.Device
import com.telderen.dataloggerutility.model.PacketReceiver
import com.telderen.dataloggerutility.model.PacketReceiverHelper
import com.telderen.dataloggerutility.model.PacketRequest
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.packets.DeviceType
import com.telderen.packets.Packet
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.packets.custom.AsciiCommandPacket
import com.telderen.packets.custom.DeviceIdPacket
import com.telderen.packets.custom.RequestPacket
import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone
import java.util.UUID
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import unsigned.Ushort

/**
 * Clients bind to use the shared BleBinder, and unbinding runs cleanup, which drops the GATT
 * connection and pending requests. Work that touches the queue is started by sending this service
 * intents whose actions are the companion constants.
 */
class MeterBleService : IntentService("MeterBleService") {

    /**
     * Action names dispatched by onHandleIntent. Their values equal their names, so callers may
     * use either.
     */
    companion object {
        val START_SCAN = "START_SCAN"
        val STOP_SCAN = "STOP_SCAN"
        val CONNECT = "CONNECT"
        val READ_DATA_FROM_DEVICE = "READ_DATA_FROM_DEVICE"
        val SEND_PACKETS = "SEND_PACKETS"
        val ADD_REQUEST = "ADD_REQUEST"
        val REMOVE_REQUESTS = "REMOVE_REQUESTS"
        val REPROCESS_SENSOR_DATA = "REPROCESS_SENSOR_DATA"
        val START_AUTO_RELOAD = "START_AUTO_RELOAD"
        val STOP_AUTO_RELOAD = "STOP_AUTO_RELOAD"
        val CANCEL_NEXT_AUTO_RELOAD = "CANCEL_NEXT_AUTO_RELOAD"

        /**
         * Extra keys written by the broadcastUpdate overloads, and read by receivers of those
         * local broadcasts.
         */
        val PACKET_TYPE = "PACKET_TYPE"
        val REQUESTED_PACKET_TYPE = "REQUESTED_PACKET_TYPE"
        val PACKET_RECEIVER = "PACKET_RECEIVER"
        /**
         * PARAM1 and PARAM2 carry a RequestPacket's two Ushort parameters, widened to Int because
         * Intent extras have no unsigned type.
         */
        val PARAM1 = "PARAM1"
        val PARAM2 = "PARAM2"

        val TEXT_RESPONSE = "TEXT_RESPONSE"

        /**
         * INT carries either a Bluetooth adapter state or, on disconnect, the GATT status. BOOLEAN
         * carries the tryingToCancel flag at disconnect time.
         */
        val INT = "INT"
        val BOOLEAN = "BOOLEAN"

        /**
         * These three are also actions handled in onHandleIntent. Each only queues requests and
         * sends nothing by itself.
         */
        val GET_SENSOR_VALUES = "GET_SENSOR_VALUES"
        val GET_SENSOR_META = "GET_SENSOR_META"
        val GET_TIME_ZONE = "GET_TIME_ZONE"
    }

    /**
     * Scans filter on this service and service discovery disconnects when it is absent. The mixed
     * case is harmless, because parsing yields a UUID whose toString is lowercase, so the string
     * comparisons in onServicesDiscovered still match.
     */
    private val mUARTServiceUuid: ParcelUuid = ParcelUuid.fromString("deca0001-10c7-43a8-8c9f-42B70E03808d")
    /**
     * The device notifies on this characteristic. onServicesDiscovered enables notifications on
     * it, and its values feed the reassembly in onCharacteristicChanged.
     */
    private val mUARTCharacteristicUuidTX: ParcelUuid = ParcelUuid.fromString("deca0003-10c7-43a8-8c9f-42B70E03808d")
    /**
     * This service writes outgoing packet chunks to this characteristic.
     */
    private val mUARTCharacteristicUuidRX: ParcelUuid = ParcelUuid.fromString("deca0002-10c7-43a8-8c9f-42B70E03808d")

    /**
     * Both stay null until onServicesDiscovered finds them. While RX is null, sendNextChunkOf and
     * send refuse to write.
     */
    private var mUARTCharacteristicTX: BluetoothGattCharacteristic? = null
    private var mUARTCharacteristicRX: BluetoothGattCharacteristic? = null

    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Set by the CONNECT action and nulled only by close. Several callbacks dereference it with
     * !!, so it must be set whenever a GATT callback can fire.
     */
    private var mBluetoothGatt: BluetoothGatt? = null
    private var mScanning: Boolean = false

    val isScanning: Boolean
        get() {
            return this.mScanning
        }

    /**
     * Buffer holding the notifications received so far for the packet being reassembled. It is
     * reset when a new packet starts.
     */
    private var receivedData: ByteArray? = null

    /**
     * Per-request timeout timer. Each sendFirstRequest replaces it, and didReceive cancels it when
     * the matching reply arrives.
     */
    var requestTimer: Timer? = null
    /**
     * One-shot auto-refresh timer. Null means no refresh is pending, and reloadDataOnInterval
     * schedules a refresh only in that case.
     */
    private var reloadTimer: Timer? = null
    /**
     * True between packets. The next notification then starts a new packet and supplies its type
     * and total size.
     */
    private var finishedReceivingData: Boolean = true
    /**
     * Guards sendFirstRequest against starting a second request while the head request is still in
     * flight. It is cleared on a reply, a timeout retry, a cancel or cleanup.
     */
    private var isSending = false
    private var isDownloadingData = false
    private val dataChunkSize = 20

    /**
     * Taken from the first notification of each packet. The size is the total byte count expected
     * across all notifications of that packet.
     */
    private var incomingPacketType: PacketType = PacketType.notRecognized
    private var incomingPacketSize: Int = 0

    /**
     * Devices seen while scanning, matched by MAC address so repeated sightings update one entry.
     */
    private var mDevices = ArrayList<Device>()
    private var mConnectedDevice: Device? = null

    /**
     * Outgoing request queue. Index 0 is the request in flight, and replies are always matched
     * against it only.
     */
    private var requests = ArrayList<PacketRequest>()

    /**
     * When true, finishing all BluetoothManager requests schedules the next refresh 30 seconds
     * later.
     */
    private var shouldAutoRefresh = false

    /*
        Set when a cancel was requested; stops sending data chunks and is reported
        with the disconnect broadcast.
    */
    private var tryingToCancel = false

    /**
     * Standard Client Characteristic Configuration descriptor. Writing its value turns
     * characteristic notifications on or off on the remote device.
     */
    private val CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * One binder instance is returned to every client and is also handed to each Device's
     * cellTestManager, which is detached again when the device is dropped.
     */
    private val mBleBinder = BleBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.app("MeterBleService started.")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * startScan sets a report delay, so results are delivered in batches through
     * onBatchScanResults. onScanResult only logs.
     */
    private val mScanCallback: ScanCallback = object: ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            Logger.verbose("onScanResult called with result: ${result!!}")
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
            Logger.verbose("onBatchScanResults called with results: ${results!!}")

            // Each result either refreshes the matching known device or, when it has a name,
            // becomes a new Device. Unnamed new devices are ignored.
            for (result in results){
                val bluetoothDevice = result.device
                // Falls back to 0 when the advertisement has no scan record.
                val txPowerLevel = if (result.scanRecord != null) { result.scanRecord!!.txPowerLevel } else { 0 }
                var newResult = true
                for (deviceInList in mDevices){
                    if (bluetoothDevice.address == deviceInList.macAddress){
                        deviceInList.seenNow(result.rssi, txPowerLevel)
                        Logger.verbose("Signal strength: ${deviceInList.signal.strength} RSSI: ${deviceInList.signal.rssi} txPowerLevel: ${deviceInList.signal.txPowerLevel}")
                        newResult = false
                    }
                }
                if (newResult){
                    if (bluetoothDevice.name != null){
                        // Every discovered device is given this type, whatever it advertises.
                        val deviceType = DeviceType.zl6
                        // Reads bytes 1 through 8 of the first manufacturer-specific entry as
                        // UTF-8, since copyOfRange excludes its end index. A 12-byte payload
                        // therefore yields 8 characters. No scan record, no entries or a payload
                        // shorter than 9 bytes throws here, and the serial number becomes an empty
                        // string.
                        val serialNumber = try {
                            val manufacturerSpecificData = result.scanRecord!!.manufacturerSpecificData
                            val manufacturerData = manufacturerSpecificData.get(manufacturerSpecificData.keyAt(0))
                            String(manufacturerData.copyOfRange(1, 9), Charset.forName("UTF8"))
                        }
                        catch (e: Exception){
                            Logger.error("Could not get serial number, type and/or trait from manufacturer data")
                            ""
                        }
                        val newDevice = Device(bluetoothDevice, result.rssi, txPowerLevel, this@MeterBleService.baseContext, deviceType, 0, serialNumber)
                        newDevice.cellTestManager.bleBinder = mBleBinder
                        mDevices.add(newDevice)
                    }
                }
            }
            // Sent after every batch, even when no device was added or changed.
            broadcastUpdate(BleMessageType.RECEIVED_UPDATE)
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Logger.error("onScanFailed with error code: $errorCode")
        }
    }

    /*
        Logs and broadcasts changes of the Bluetooth adapter state.
     */
    private val mBluetoothStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the adapter's current state instead of the intent's extras, so it reports
            // whatever the state is when the broadcast is delivered.
            val state = mBluetoothAdapter!!.state
            val stateString = when (state) {
                BluetoothAdapter.STATE_OFF -> "OFF"
                BluetoothAdapter.STATE_TURNING_ON -> "TURNING ON"
                BluetoothAdapter.STATE_ON -> "ON"
                BluetoothAdapter.STATE_TURNING_OFF -> "TURNING OFF"
                else -> "UNKNOWN"
            }
            Logger.app("Bluetooth state updated: $stateString")
            this@MeterBleService.broadcastUpdate(BleMessageType.UPDATED_STATE, state)
        }
    }

    /**
     * Every bind returns the same binder, so all clients share one service state.
     */
    override fun onBind(intent: Intent): IBinder? {
        Logger.app("Binding service...")
        return mBleBinder
    }

    /**
     * Unbinding disconnects any connected device and clears queued requests through cleanup.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Logger.app("Unbinding service...")
        cleanup()
        return super.onUnbind(intent)
    }

    /*
        Interface for clients bound to this service.
     */
    inner class BleBinder: Binder(){

        /**
         * Hands bound clients the service object itself.
         */
        fun getService(): MeterBleService {
            return theService()
        }

        fun connectedDevice(): Device? {
            return mConnectedDevice
        }

        /**
         * Returns the service's live list rather than a snapshot. setupBluetooth assigns a new
         * list, after which lists obtained earlier no longer update.
         */
        fun devices(): ArrayList<Device> {
            return mDevices
        }

        fun requests(): ArrayList<PacketRequest>{
            return requests
        }

        fun isConnected(): Boolean = mConnectedDevice != null

        /**
         * Only records the device and clears a pending cancel. The GATT connection is opened
         * later, when a CONNECT intent is handled.
         */
        fun connectToDevice(device: Device){
            tryingToCancel = false
            Logger.app("Attempting to connect to device ${device.name}")
            connect(device)
        }

        fun clearMissingDevices(){
            Logger.app("Clearing missing devices...")
            clearDevices()
        }

        /**
         * Reports STATE_OFF when the service has no adapter, as after onDestroy.
         */
        fun getBluetoothAdapterState(): Int {
            return if (mBluetoothAdapter != null) { mBluetoothAdapter!!.state } else { BluetoothAdapter.STATE_OFF }
        }

        /**
         * The flag stays set until the next connectToDevice. Until then, every chunk
         * sendNextChunkOf is asked to send cancels the connection instead.
         */
        fun cancelConnection(){
            tryingToCancel = true
            cancelCurrentConnection()
        }

        /**
         * With no receiver this returns the whole live queue. Otherwise it returns a filtered copy
         * holding only that receiver's requests.
         */
        fun pendingRequests(receiver: PacketReceiver? = null): List<PacketRequest> {
            if (receiver != null){ return requests.filter { it.receiver == receiver } }
            return requests;
        }

        /**
         * Staged rather than queued, so that callers on other threads never modify requests
         * directly. The request joins the queue only when an ADD_REQUEST intent is handled.
         */
        fun addRequest(request: PacketRequest){
            synchronized(requestsToAdd) { requestsToAdd.add(request) }
        }
    }

    /*
        Handles the actions sent to this service as intents.
     */
    override fun onHandleIntent(intent: Intent?) {

        // A null intent is ignored.
        if (intent == null) return

        when(intent.action){
            READ_DATA_FROM_DEVICE -> {
                readDataFromDevice()
            }
            GET_SENSOR_VALUES -> {
                getSensorValues()
            }
            GET_SENSOR_META -> {
                getSensorMeta()
            }
            GET_TIME_ZONE -> {
                getTimeZone()
            }
            SEND_PACKETS -> {
                sendFirstRequest()
            }
            CONNECT -> {
                // Scanning is stopped before connecting. autoConnect is false, so the connection
                // is attempted directly. If no device was recorded with connectToDevice,
                // mBluetoothGatt becomes null.
                stopScan()
                mBluetoothGatt = mConnectedDevice?.bluetoothDevice?.connectGatt(this, false, mBluetoothGattCallback)
            }
            START_SCAN -> {
                if ("regular" == "screengrab") {
                    createMockDevices()
                    broadcastUpdate(BleMessageType.RECEIVED_UPDATE)
                }
                else {
                    startScan()
                }
            }
            STOP_SCAN -> {
                stopScan()
            }
            ADD_REQUEST -> {
                // The staged requests are moved under the same lock that addRequest takes, so a
                // request staged on another thread is either moved in this pass or kept for the
                // next one.
                synchronized(requestsToAdd) {
                    for (request in requestsToAdd){
                        addRequestToSend(request)
                    }
                    requestsToAdd.clear()
                }
            }
            REMOVE_REQUESTS -> {
                // The "RECEIVER" extra is looked up in PacketReceiverHelper.dictionary. A missing
                // extra or an unknown name clears every queued request, not just one receiver's.
                val packetReceiver = PacketReceiverHelper.dictionary[intent.getStringExtra("RECEIVER")]
                if (packetReceiver != null){
                    requests.removeAll(requests.filter { it.receiver == packetReceiver })
                }
                else {
                    requests.clear()
                    println()
                }
            }
            REPROCESS_SENSOR_DATA -> {
                // Does nothing when no device is connected.
                if (mConnectedDevice != null){
                    mConnectedDevice!!.reProcessSensorData()
                }
            }
            START_AUTO_RELOAD -> {
                startAutoRefresh()
            }
            STOP_AUTO_RELOAD -> {
                stopAutoRefresh()
            }
            CANCEL_NEXT_AUTO_RELOAD -> {
                cancelNextAutoRefresh()
            }
        }
    }

    /**
     * Staging list for BleBinder.addRequest. It also serves as the lock that guards itself.
     */
    private var requestsToAdd: ArrayList<PacketRequest> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        Logger.info("Creating MeterBleService...")
        // Bluetooth is set up before the state receiver is registered, because the receiver reads
        // mBluetoothAdapter with !!.
        setupBluetooth()
        registerReceiver(mBluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onDestroy() {
        // Both timers are cancelled so their threads cannot call into the service after it is
        // destroyed.
        stopScan()
        requestTimer?.cancel()
        reloadTimer?.cancel()
        mBluetoothManager = null
        mBluetoothAdapter = null
        unregisterReceiver(mBluetoothStateReceiver)
        Logger.info("Destroying MeterBleService...")
        super.onDestroy()
    }

    /*
        Various ways to broadcast our activity, depending on what our listener is expecting.
     */
    private fun broadcastUpdate(messageType: BleMessageType) {
        // Each broadcast's action is the BleMessageType raw value and is sent only within this app
        // through LocalBroadcastManager. The overloads below add the extras their listeners read.
        val intent = Intent(messageType.raw)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun broadcastUpdate(messageType: BleMessageType, int: Int){
        val intent = Intent(messageType.raw).apply {
            putExtra(INT, int)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun broadcastUpdate(messageType: BleMessageType, int: Int, boolean: Boolean){
        val intent = Intent(messageType.raw).apply {
            putExtra(INT, int)
            putExtra(BOOLEAN, boolean)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun broadcastUpdate(messageType: BleMessageType, packetType: PacketType, packetReceiver: PacketReceiver? = null){
        val intent = Intent(messageType.raw).apply {
            putExtra(PACKET_TYPE, packetType.rawValue)
            if (packetReceiver != null){ putExtra(PACKET_RECEIVER, packetReceiver.raw) }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun broadcastUpdate(messageType: BleMessageType, packetType: PacketType, packetReceiver: PacketReceiver, requestedPacketType: PacketType, param1: Ushort, param2: Ushort){
        val intent = Intent(messageType.raw).apply {
            putExtra(PACKET_TYPE, packetType.rawValue)
            putExtra(PACKET_RECEIVER, packetReceiver.raw)
            putExtra(REQUESTED_PACKET_TYPE, requestedPacketType.rawValue)
            putExtra(PARAM1, param1.toInt())
            putExtra(PARAM2, param2.toInt())
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun broadcastUpdate(messageType: BleMessageType, packetType: PacketType, packetReceiver: PacketReceiver, textResponse: String){
        val intent = Intent(messageType.raw).apply {
            putExtra(PACKET_TYPE, packetType.rawValue)
            putExtra(PACKET_RECEIVER, packetReceiver.raw)
            putExtra(TEXT_RESPONSE, textResponse)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }



    /**
     * Creates the BluetoothManager once, then reports whether the adapter exists and is enabled. A
     * device without Bluetooth returns false.
     */
    fun setupBluetooth() : Boolean {

        if (mBluetoothManager == null) {
            mBluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        }

        // Starts with an empty device list on every call.
        mDevices = ArrayList()
        mBluetoothAdapter = mBluetoothManager!!.adapter

        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter!!.isEnabled
        }
        return false
    }

    /**
     * Only records the target. See connectToDevice and the CONNECT action for the rest of the
     * connection order.
     */
    fun connect(device: Device){
        mConnectedDevice = device
    }

    /**
     * Removes devices whose isPastThreshold is true and then broadcasts RECEIVED_UPDATE. They are
     * collected first because removing from an ArrayList while iterating it throws
     * ConcurrentModificationException.
     */
    fun clearDevices(){
        val devicesToDelete = ArrayList<Device>()
        for (device in mDevices){
            if (device.isPastThreshold){
                devicesToDelete.add(device)
            }
        }
        for (device in devicesToDelete){
            // Detaches the shared binder before dropping the device.
            device.cellTestManager.bleBinder = null
            mDevices.remove(device)
        }
        broadcastUpdate(BleMessageType.RECEIVED_UPDATE)
    }

    /*
        Callback performed after sending a packet or when the device reports that it has sent
        us data.
     */
    private val mBluetoothGattCallback = object : BluetoothGattCallback() {
        // On connect this broadcasts and starts service discovery. On disconnect it broadcasts the
        // GATT status together with the tryingToCancel flag, so listeners can tell a requested
        // cancel from an unexpected drop, and then tears everything down.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(BleMessageType.CONNECTED_TO_DEVICE)
                Logger.app("Attempting to discover services...")
                // Uses the mBluetoothGatt field rather than the gatt parameter, so the CONNECT
                // action must already have stored it.
                mBluetoothGatt!!.discoverServices()

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                broadcastUpdate(BleMessageType.DISCONNECTED_FROM_DEVICE, status, tryingToCancel)
                cleanup()

                Logger.info("[Callback] Central Manager did disconnect peripheral successfully")
                Logger.info("Disconnected")

            }

        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            super.onServicesDiscovered(gatt, status)

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Logger.app("Successfully discovered services")

                // A device without the UART service is disconnected, which leads to the disconnect
                // branch above and to cleanup.
                val gattService = gatt.getService(UUID.fromString(mUARTServiceUuid.toString()))

                if (gattService == null){
                    Logger.error("Device does not contain UART service. Disconnecting...")
                    gatt.disconnect()
                    return
                }

                Logger.app("Discovered UART service. Attempting to discover characteristics...")

                // The service's characteristics are checked against the TX and RX UUIDs.
                // Characteristics matching neither are ignored.
                for (characteristic in gattService.characteristics){

                    if (characteristic.uuid.toString() == mUARTCharacteristicUuidTX.toString()){

                        mUARTCharacteristicTX = characteristic
                        // Notifications need two steps: enabling them locally, and writing
                        // ENABLE_NOTIFICATION_VALUE to the remote CCCD. When the descriptor is
                        // missing, only the local step happens and onDescriptorWrite never fires.
                        mBluetoothGatt!!.setCharacteristicNotification(mUARTCharacteristicTX, true)
                        mUARTCharacteristicTX!!.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID)?.let {
                            it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            mBluetoothGatt!!.writeDescriptor(it)

                        }

                        Logger.app("TX Characteristic found and notification enabled!")
                    }
                    else if (characteristic.uuid.toString() == mUARTCharacteristicUuidRX.toString()) {

                        Logger.app("RX Characteristic found!")
                        mUARTCharacteristicRX = characteristic

                    }
                }

            } else {
                Logger.warning( "onServices discovered received something other than success: $status")
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            // Fires for every descriptor write, whatever the status, including the
            // notification-disabling write made in cleanup.
            broadcastUpdate(BleMessageType.ENABLED_NOTIFICATIONS)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            Logger.verbose("Characteristic read")
        }

        // Drives chunked sending: each completed write sends the next chunk of the head request
        // until getNextChunk returns null. The status is only logged, so a failed write still
        // advances to the next chunk.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            Logger.verbose("Characteristic write status: $status")

            if (requests.size > 0) {
                sendNextChunkOf(requests[0])
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic)

            Logger.verbose("Characteristic changed")

            val incomingValue = characteristic.value

            // Starts a new packet. The first notification must carry the header from which
            // PacketFactory reads the packet type and the total size.
            if (finishedReceivingData) {
                receivedData = ByteArray(0)
                finishedReceivingData = false
                incomingPacketType = PacketFactory.getPacketType(incomingValue)
                incomingPacketSize = PacketFactory.getPacketSize(incomingValue, incomingPacketType)
            }

            // Appends this notification to the buffer by copying both arrays into a new one.
            val mutableByteArray = ArrayList<Byte>()
            mutableByteArray.addAll(receivedData!!.toList())
            mutableByteArray.addAll(incomingValue.toList())
            receivedData = mutableByteArray.toByteArray()

            // With an expected size of 50 and notifications of 20, 20 and 10 bytes, the buffer
            // holds 20, then 40, then exactly 50, and is parsed. A third notification of 20 bytes
            // would reach 60 and take the overflow branch below.
            if (receivedData!!.size == incomingPacketSize) {

                try {

                    val packet = PacketFactory.create(receivedData!!)
                    finishedReceivingData = true

                    // Packets arriving with no connected device or an empty queue are attributed
                    // to BluetoothManager.
                    var receiver: PacketReceiver = PacketReceiver.BluetoothManager

                    // The reply is routed by the receiver of the head request, which is assumed to
                    // be the request this packet answers.
                    if (mConnectedDevice != null && requests.size > 0) {
                        val request = requests.first()
                        receiver = request.receiver
                        when (receiver) {
                            PacketReceiver.DownloadManager -> {
                                print("Need to handle DownloadManager packets")
                            }
                            PacketReceiver.CellNetworkTestManager -> {
                                mConnectedDevice?.cellTestManager?.receivedData(packet, request)
                            }
                            PacketReceiver.AvailableCarriersManager -> {
                                print("Need to handle AvailableCarriersManager packets")
                            }
                            PacketReceiver.BluetoothManager -> {
                                mConnectedDevice!!.update(packet, request)

                                // A device ID reply from a device with cellularEnabled queues a
                                // cellularConfig request at the tail of the queue, behind any
                                // requests already waiting.
                                if (packet is DeviceIdPacket && mConnectedDevice!!.cellularEnabled){
                                    try {
                                        val configRequestPacket = PacketFactory.createRequestPacket(PacketType.cellularConfig)
                                        addRequestToSend(PacketRequest(configRequestPacket, PacketType.cellularConfig, PacketReceiver.BluetoothManager))
                                    }
                                    catch (e: Exception){
                                        Logger.error("Error creating request packet for cellular config.")
                                    }
                                }

                                // A reply to "get -tz" is compared with the phone's zone offset,
                                // and a "set -tz" command is queued when they differ.
                                if (request.packet is AsciiCommandPacket && request.packet.text == "get -tz"){
                                    try {
                                        // Converts the raw offset from milliseconds to 15-minute
                                        // units by dividing by 900000. UTC+5:30 is 19800000 ms,
                                        // which gives 22, and UTC-8 gives -32. rawOffset excludes
                                        // daylight saving time.
                                        val phoneTimeZoneOffset = TimeZone.getDefault().rawOffset / 900000
                                        if (packet is AsciiCommandPacket) {
                                            // Trailing NUL characters are trimmed before parsing.
                                            // Text that is not an integer throws and is caught
                                            // below, so nothing is sent.
                                            val loggerTimeZoneOffset = packet.text.trim('\u0000').toInt()
                                            if (loggerTimeZoneOffset != phoneTimeZoneOffset){
                                                val timePacket = PacketFactory.createAsciiCommandPacket("set -tz $phoneTimeZoneOffset")
                                                addRequestToSend(PacketRequest(timePacket, PacketType.asciiCommand, PacketReceiver.BluetoothManager))
                                                Logger.info("Sending packet to sync logger time ($loggerTimeZoneOffset) with phone time ($phoneTimeZoneOffset)")
                                            }
                                        }
                                    }
                                    catch (e: Exception){
                                        Logger.error("Error sending packet to set time zone")
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    // The head request finishes only when the packet type equals its expected
                    // type. On a mismatch it stays at the head and its timer later retries or
                    // fails it.
                    if (didReceive(packet, receiver)) {
                        currentRequestDidFinish()
                    }

                    // The broadcast's extras depend on the packet class: request parameters, ASCII
                    // text, or only the type and receiver.
                    if (packet is RequestPacket) {
                        broadcastUpdate(BleMessageType.RECEIVED_PACKET, packet.type, receiver, packet.packetType, packet.param1, packet.param2)
                    } else if (packet is AsciiCommandPacket) {
                        broadcastUpdate(BleMessageType.RECEIVED_PACKET, packet.type, receiver, packet.text)
                    } else {
                        broadcastUpdate(BleMessageType.RECEIVED_PACKET, packet.type, receiver)
                    }

                    // Counted after any finished head was removed. The completion broadcast
                    // therefore fires once no BluetoothManager requests remain, even while
                    // requests for other receivers are still queued.
                    if (receiver == PacketReceiver.BluetoothManager && requestCount(receiver) == 0) {
                        broadcastUpdate(BleMessageType.FINISHED_RECEIVING_ALL_PACKETS)

                        if (shouldAutoRefresh) {
                            // reloadDataOnInterval schedules only when reloadTimer is null, so it
                            // is cleared first. Otherwise the already-fired one-shot timer would
                            // block the next refresh. Cancelling it ends its thread.
                            reloadTimer?.cancel()
                            reloadTimer = null
                            startAutoRefresh()
                        } else {
                            Log.d("Handlers", "Auto-refresh disabled")
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure is reported with the announced type, and the head request is
                    // dropped as if answered. The next request then starts through
                    // currentRequestDidFinish.
                    Logger.error("Exception: $e")
                    broadcastUpdate(BleMessageType.FAILED_TO_RECEIVED_PACKET, incomingPacketType)
                    Logger.error("Failed to create the expected packet. Did we get a packet in the wrong order or an unexpected packet?")
                    finishedReceivingData = true
                    requestTimer?.cancel()
                    currentRequestDidFinish()
                }
            }
            else if (receivedData!!.size > incomingPacketSize) {
                // The buffer passed the announced size, as in the 60-of-50 case above. The partial
                // packet is discarded and the head request is dropped the same way as on a parse
                // failure.
                broadcastUpdate(BleMessageType.FAILED_TO_RECEIVED_PACKET, incomingPacketType)
                Logger.error("Received more data than expected for packet.")
                finishedReceivingData = true
                requestTimer?.cancel()
                currentRequestDidFinish()
            }
        }

        override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorRead(gatt, descriptor, status)
        }

        override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) {
            super.onReliableWriteCompleted(gatt, status)
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
        }
    }

    /**
     * Sends one chunk per call and is called again from onCharacteristicWrite. A pending cancel
     * takes priority over sending.
     */
    private fun sendNextChunkOf(request: PacketRequest) {

        if (tryingToCancel) {
            cancelCurrentConnection()
            return
        }

        if (mUARTCharacteristicRX == null) {
            Logger.warning("Could not send packet because UART RX Characteristic not set.")
            return
        }

        // A null chunk means every chunk was written, so the request is marked as sent and now
        // only waits for the reply.
        val nextPacketChunk = request.getNextChunk()

        if (nextPacketChunk != null){
            send(nextPacketChunk)
            Logger.info("Sent chunk of ${request.packet.type} packet (${request.packet.type.rawValue})")
        }
        else {
            request.didSendRequest()
            Logger.info("Finished sending ${request.packet.type} packet (${request.packet.type.rawValue})")
        }
    }

    /**
     * Writes one chunk to the RX characteristic. Both the characteristic and a connected device
     * are required, otherwise the chunk is only logged and dropped.
     */
    private fun send(chunk: ByteArray){
        if(mUARTCharacteristicRX != null && mConnectedDevice != null){
            mUARTCharacteristicRX!!.value = chunk
            // When writeCharacteristic returns false the write was not started, so no
            // onCharacteristicWrite follows. Chunking stops until the request timer retries.
            if (mBluetoothGatt!!.writeCharacteristic(mUARTCharacteristicRX!!)) {
                Logger.verbose("Writing to UART RX Characteristic")
            }
            else {
                Logger.error("Failed to write to UART RX Characteristic")
            }
        }
        else {
            Logger.warning("Could not send data because UART RX Characteristic not set or mConnectedDevice is null.")
        }
    }

    /**
     * Always clears the queue, even with no device. The disconnect it starts arrives later in
     * onConnectionStateChange, which runs cleanup.
     */
    fun cancelCurrentConnection() {
        requests.clear()

        if (mConnectedDevice == null) {
            Logger.warning("Service was asked to cancel connection, but the bluetooth device does not exist. Attempting to cancel on next interaction...")
            return
        }

        Logger.app("Attempting to cancel connection to device ${this.mConnectedDevice!!.name}")
        mBluetoothGatt?.disconnect()
    }

    /**
     * Turns off TX notifications on the remote side, cancels the connection, detaches the device
     * from the shared binder and resets the send and receive state. It finally closes the GATT
     * client. It runs on unbind and after every disconnect.
     */
    private fun cleanup() {
        mBluetoothGatt?.let { gatt ->
            gatt.services.forEach { service ->
                service.characteristics.forEach { characteristic ->
                    if(characteristic.uuid == mUARTCharacteristicTX?.uuid){
                        characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID)?.let { cccdDescriptor ->
                            cccdDescriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                            mBluetoothGatt!!.writeDescriptor(cccdDescriptor)
                        }
                    }
                }
            }
        }

        cancelCurrentConnection()

        mConnectedDevice?.cellTestManager?.bleBinder = null
        mConnectedDevice = null
        finishedReceivingData = true
        isSending = false

        // Closing last lets the descriptor write and the disconnect above be issued on a live GATT
        // object.
        close()
    }

    /**
     * Can be called repeatedly: after the first call mBluetoothGatt is null and later calls return
     * at once.
     */
    fun close() {
        if (mBluetoothGatt == null) {
            return
        }
        mBluetoothGatt!!.close()
        mBluetoothGatt = null
    }

    /**
     * Called after a matching reply or a failed packet. It marks the head request answered,
     * removes it and immediately starts the next one, so the queue drains one reply at a time.
     */
    @Synchronized
    fun currentRequestDidFinish(){
        isSending = false
        if (requests.size > 0) {
            requests[0].didReceiveResponse()
            Logger.info("Took ${requests[0].elapsedTimeInSeconds()} for expected response ${requests[0].expectedPacketType}")
            requests.removeAt(0)
            sendFirstRequest()
        }
    }

    /**
     * Runs from the final timeout of a request that used up its attempts. It drops every queued
     * request, not just the failed one.
     */
    @Synchronized
    fun cancelAllRequests(){
        Logger.info("Canceling all packet requests. Logger is likely not responding.")
        isSending = false
        requests.clear()
    }

    /**
     * Checks the type only, against the head request, and cancels its timeout on a match. A
     * matching type from an unrelated packet would still finish the head request.
     */
    private fun didReceive(packet: Packet, receiver: PacketReceiver): Boolean {
        if (requests.size > 0) {
            if (packet.type == requests[0].expectedPacketType){
                Logger.info("Recieved packet ${requests[0].expectedPacketType} and found matching request packet.")
                requestTimer?.cancel()
                return true
            }
            else {
                Logger.info("Expected packet ${requests[0].expectedPacketType} not found!")
            }
        }
        else {
            Logger.info("Received packet ${packet.type}, but there were no pending requests!")
        }
        return false
    }

    /**
     * Appends to the tail. The request waits until everything ahead of it has finished.
     */
    @Synchronized
    fun addRequestToSend(request: PacketRequest) {
        requests.add(request)
    }

    /**
     * Counts queued requests for one receiver, including the one in flight.
     */
    fun requestCount(receiver: PacketReceiver): Int {
        return requests.filter { it.receiver == receiver }.count()
    }

    /**
     * Starts the head request unless one is already in flight, then arms a timer for
     * request.timeout milliseconds. The timer either retries the same head request or, once
     * canMakeAdditionalRequest is false, fails the whole queue. A matching reply cancels it first
     * through didReceive.
     */
    @Synchronized
    private fun sendFirstRequest(){
        if (!isSending && requests.size != 0) {

            isSending = true

            val request = requests[0]

            sendNextChunkOf(request)

            // Retry path: when the timeout expires, isSending is cleared so the recursive
            // sendFirstRequest can send the same head request again.
            if (request.canMakeAdditionalRequest()){
                requestTimer?.cancel()
                requestTimer = Timer()
                requestTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        Logger.verbose("Request for '${request.expectedPacketType}' timed out. Retrying. Attempt ${request.attempt + 1}")
                        isSending = false
                        sendFirstRequest()
                    }
                }, request.timeout)
            }
            else {
                // Last attempt: if no reply arrives in time, the queue is emptied, the expected
                // type is broadcast as failed and the request is told it ran out of attempts.
                requestTimer?.cancel()
                requestTimer = Timer()
                requestTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        Logger.verbose("Request for '${request.expectedPacketType}' packet exceeded maximum retries")
                        cancelAllRequests()
                        broadcastUpdate(BleMessageType.FAILED_TO_RECEIVED_PACKET, request.expectedPacketType)
                        request.didExceedAttempts()
                    }
                }, request.timeout)
            }
        }
    }

    /*
        There is no callback for when scanning begins, so mScanning keeps track of it
     */
    fun startScan() {
        // Scanning needs an adapter that is fully on. TURNING_ON and TURNING_OFF are refused.
        if (mBluetoothAdapter == null || mBluetoothAdapter!!.state != BluetoothAdapter.STATE_ON) {
            Logger.warning("Cannot start scanning because Bluetooth Adapter is null or not powered on.")
            return
        }

        if (mScanning) {
            Logger.verbose("Tried to start scanning but we were scanning")
            return
        }

        // Without location permission no scan starts and mScanning stays false.
        if (MainActivity.locationPermissionGranted) {

            Logger.app("Started scanning for BLE devices.")

            // Each scan starts from an empty device list, and the old devices lose their binder
            // reference.
            for (device in mDevices){
                device.cellTestManager.bleBinder = null
            }
            mDevices.removeAll { true }

            val scanner = BluetoothLeScannerCompat.getScanner()

            // Results are reported in batches once per second (1000 ms), batching is done in
            // software rather than by the controller, and advertisements are matched as often as
            // the platform allows.
            val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000)
                    .setUseHardwareBatchingIfSupported(false)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                    .build()

            val filters : MutableList<ScanFilter> = ArrayList()
            // Only devices advertising the UART service are reported.
            filters.add(ScanFilter.Builder().setServiceUuid(mUARTServiceUuid).build())

            scanner.startScan(filters, settings, mScanCallback)

            mScanning = true

        }
        else {
            Logger.verbose("Tried to start scanning but (1) Bluetooth is turned off or (2) location permission has not been granted")
        }

    }

    /**
     * Stops without checking mScanning, so it is also safe to call when no scan is running, as
     * CONNECT and onDestroy do.
     */
    fun stopScan() {
        val scanner = BluetoothLeScannerCompat.getScanner()
        scanner.stopScan(mScanCallback)
        mScanning = false
        Logger.app("Stopped scanning for BLE devices.")
    }


    /**
     * Queues the full refresh sequence in this order: device ID, measurement, "dump enum used",
     * "get -ver", metadata (5000 ms timeout), location (10000 ms) and readings (10000 ms). If
     * creating a packet throws, the requests after it are skipped while those already queued
     * remain.
     */
    fun readDataFromDevice(){

        if (!mBleBinder.isConnected()) return

        try {

            var packet = PacketFactory.createRequestPacket(PacketType.deviceID)
            addRequestToSend(PacketRequest(packet, PacketType.deviceID, PacketReceiver.BluetoothManager))

            packet = PacketFactory.createRequestPacket(PacketType.measurement)
            addRequestToSend(PacketRequest(packet, PacketType.measurement, PacketReceiver.BluetoothManager))

            val enumUsedPacket = PacketFactory.createAsciiCommandPacket("dump enum used")
            addRequestToSend(PacketRequest(enumUsedPacket, PacketType.asciiCommand, PacketReceiver.BluetoothManager))

            val verInfoPacket = PacketFactory.createAsciiCommandPacket("get -ver")
            addRequestToSend(PacketRequest(verInfoPacket, PacketType.asciiCommand, PacketReceiver.BluetoothManager))

            packet = PacketFactory.createRequestPacket(PacketType.metadata)
            addRequestToSend(PacketRequest(packet, PacketType.metadata, PacketReceiver.BluetoothManager, timeout = 5000))

            packet = PacketFactory.createRequestPacket(PacketType.location)
            addRequestToSend(PacketRequest(packet, PacketType.location, PacketReceiver.BluetoothManager, timeout = 10000))

            // Readings are queued last, after the identification and metadata requests.
            getSensorValues()
        }
        catch (e: Exception){
            Logger.error("Problem creating one or more packet requests.")
        }
    }

    /**
     * Queues one readings request with a 10000 ms timeout. Nothing is sent until sendFirstRequest
     * runs.
     */
    fun getSensorValues(){

        try {
            val packet  = PacketFactory.createRequestPacket(PacketType.readings, Ushort(65535), Ushort(65535))
            addRequestToSend(PacketRequest(packet, PacketType.readings, PacketReceiver.BluetoothManager, timeout = 10000))
        }
        catch (e: Exception){
            Logger.error("Problem creating readings packet.")
        }
    }

    /**
     * Queues one sensorMeta request for each entry whose isRealSensor is true, and returns at once
     * when no device is connected.
     */
    fun getSensorMeta(){

        val currentDevice = mConnectedDevice?: return

        try {
            for ((i, sensor) in currentDevice.sensors.withIndex()) {
                if (!sensor.isRealSensor) continue
                // The parameter is the index in the full sensors list, including skipped entries.
                // With sensors [real, not real, real], requests go out for indexes 0 and 2.
                val packet  = PacketFactory.createRequestPacket(PacketType.sensorMeta, Ushort(i))
                addRequestToSend(PacketRequest(packet, PacketType.sensorMeta, PacketReceiver.BluetoothManager, timeout = 10000))
            }
        }
        catch (e: Exception){
            Logger.error("Problem creating readings packet.")
        }
    }

    /**
     * The reply is compared with the phone's zone offset in onCharacteristicChanged, which may
     * queue a "set -tz" request.
     */
    fun getTimeZone(){
        val packet = PacketFactory.createAsciiCommandPacket("get -tz")
        addRequestToSend(PacketRequest(packet, PacketType.asciiCommand, PacketReceiver.BluetoothManager))
    }

    /**
     * Replaces the device list with three named devices that have no BluetoothDevice, RSSI values
     * -30, -80 and -100, and empty serial numbers.
     */
    fun createMockDevices(){

        mDevices.clear()

        val dev1 = Device(null, -30, -1000000000, baseContext, DeviceType.valueOf("zl6"), 0, "")
        dev1.name = "ZL6 North"
        dev1.cellTestManager.bleBinder = mBleBinder
        mDevices.add(dev1)

        val dev2 = Device(null, -80, -1000000000, baseContext, DeviceType.valueOf("zl6"), 0, "")
        dev2.name = "ZL6 South"
        dev2.cellTestManager.bleBinder = mBleBinder
        mDevices.add(dev2)

        val dev3 = Device(null, -100, -1000000000, baseContext, DeviceType.valueOf("zl6"), 0, "")
        dev3.name = "ZL6 East"
        dev3.cellTestManager.bleBinder = mBleBinder
        mDevices.add(dev3)
    }

    /**
     * Sets the flag and schedules the first refresh 30 seconds from now. Later refreshes are
     * rescheduled each time all BluetoothManager requests finish, so the interval counts from the
     * end of the previous batch.
     */
    fun startAutoRefresh(){
        shouldAutoRefresh = true
        reloadDataOnInterval(30)
    }

    /**
     * Clears the flag so finished batches stop rescheduling, then drops any pending refresh.
     */
    fun stopAutoRefresh() {
        shouldAutoRefresh = false
        Log.d("Handler", "Stopping automatic refresh")
        cancelNextAutoRefresh()
    }

    /**
     * Drops only the pending refresh. shouldAutoRefresh stays set, so the next finished batch of
     * BluetoothManager requests schedules a new one.
     */
    fun cancelNextAutoRefresh() {
        Log.d("Handler", "Cancelling next automatic refresh")
        reloadTimer?.cancel()
        reloadTimer = null
    }

    /**
     * Schedules a single run after intervalSeconds seconds. It does nothing while a reloadTimer
     * exists, including one that has already fired but not been cleared.
     */
    fun reloadDataOnInterval(intervalSeconds: Int) {

        if (reloadTimer == null){
            reloadTimer = Timer()
            reloadTimer?.schedule(object : TimerTask() {
                override fun run() {
                    getSensorValuesWithDelegateUpdate()
                }
            }, intervalSeconds.toLong() * 1000)
            Log.d("Handler", "Restarting AutoRefresh")
        }
        else {
            Log.d("Handler", "AutoRefresh is already running... reloadHandler already exists")
        }

    }

    /**
     * Runs on the Timer's thread: it announces the refresh, queues a readings request and starts
     * sending if nothing is in flight.
     */
    fun getSensorValuesWithDelegateUpdate() {
        Log.d("Handler", "AutoRefreshing values....")
        broadcastUpdate(BleMessageType.IS_AUTO_RELOADING)
        getSensorValues()
        sendFirstRequest()
    }

    /**
     * Gives BleBinder a typed reference to the enclosing service.
     */
    fun theService(): MeterBleService = this
}
