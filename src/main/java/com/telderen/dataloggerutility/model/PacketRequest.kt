package com.telderen.dataloggerutility.model

import com.telderen.packets.Packet
import com.telderen.packets.PacketType
import com.telderen.packets.utils.Bits

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.abs

class PacketRequest(val packet: Packet, val expectedPacketType: PacketType, val receiver: PacketReceiver, var maxAttempts: Int = 3, var timeout: Long = 2000) {
    /// Number of attempts made so far
    var attempt = 0

    // Times when the request was sent and when it ended
    var startTime :Date? = null
    var endTime :Date? = null

    var state = PacketRequestState.notSent
    private var chunks = ArrayList<ByteArray>()
    private val dataChunkSize = 20

    init {
        // Store chunks of data to be sent in batches
        val fullData = packet.data()
        var index = 0
        // The loop ends only when index equals the size exactly. Clamping below makes the last
        // chunk shorter: 45 bytes give 20, 20 and 5, and empty data gives none.
        while (index != fullData.size) {
            val previousIndex = index
            var chunkSize = dataChunkSize
            index += dataChunkSize
            if (index > fullData.size) {
                index = fullData.size
                chunkSize = index - previousIndex
            }
            val chunk = Bits.subByteArray(fullData, previousIndex, chunkSize)
            chunks.add(chunk)
        }
    }

    fun canMakeAdditionalRequest() : Boolean {
        // attempt is raised in didSendRequest, so a maxAttempts of 3 allows three sends.
        return attempt < maxAttempts
    }

    fun didSendRequest() {
        attempt += 1
        startTime = Date()
        // Increase the time interval with each subsequent attempt to wait for a response
        if (attempt != 1) {
            // The first send keeps the given timeout. Later sends double the stored value, so the
            // default goes 2000, 4000, 8000 ms.
            timeout *= 2
        }
        state = PacketRequestState.pending
    }

    fun didReceiveResponse() {
        endTime = Date()
        state = PacketRequestState.responseReceived
    }

    fun didExceedAttempts() {
        endTime = Date()
        state = PacketRequestState.exceededMaxRetries
    }

    fun elapsedTimeInSeconds() : String {
        if (startTime == null || endTime == null) {
            return "N/A"
        }
        // Whole seconds, truncated; 2900 ms reports as 2 seconds.
        var diff = abs((endTime as Date).time - (startTime as Date).time)
        diff = TimeUnit.MILLISECONDS.toSeconds(diff)
        return diff.toString() + " seconds"
    }

    /// Returns the first chunk of data to be sent and removes it from the list
    fun getNextChunk() : ByteArray? {
        // Chunks are filled only in init, so each is handed out once per request object.
        if(chunks.size > 0) {
            val data = chunks[0]
            chunks.remove(data)
            return data
        }
        return null
    }
}
