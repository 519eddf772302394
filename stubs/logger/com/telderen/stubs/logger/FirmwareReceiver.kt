/*
 * The stand-in logger's side of a firmware update: it takes the update command, asks for the
 * image fragment by fragment with request packets, takes the firmware packets the app sends, and
 * ends once the image that the first fragment's header sizes has arrived.
 */
package com.telderen.stubs.logger

import com.telderen.packets.Packet
import com.telderen.packets.PacketFactory
import com.telderen.packets.PacketType
import com.telderen.packets.custom.CommandPacket
import com.telderen.packets.custom.FirmwarePacket
import unsigned.Ushort
import java.nio.ByteBuffer
import java.nio.ByteOrder

class FirmwareReceiver(private val send: (Packet) -> Unit) {
    companion object {
        const val UPDATE_COMMAND = 0x55
        private const val FRAGMENT = 128
    }

    /** The image as received so far. */
    var image = ByteArray(0)
    var finished = false
    private var lastFragment = Int.MAX_VALUE

    /** Answers the update command: asks for fragment 0, then acknowledges the command. */
    fun start(command: CommandPacket): Packet {
        image = ByteArray(0)
        finished = false
        lastFragment = Int.MAX_VALUE
        send(PacketFactory.createRequestPacket(PacketType.firmware, Ushort(0)))
        return PacketFactory.createCommandPacket(command.command, command.param1, command.param2)
    }

    /** Keeps a fragment, asks for the next one while the image is not whole, and acknowledges. */
    fun take(fragment: FirmwarePacket): Packet {
        val index = fragment.fragID.toInt()
        image = image.copyOf(index * FRAGMENT) + fragment.payload
        if (index == 0) {
            // The image header: "FRED", then the image size, low byte first.
            val size = ByteBuffer.wrap(image, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
            lastFragment = size / FRAGMENT
        }
        if (index < lastFragment) {
            send(PacketFactory.createRequestPacket(PacketType.firmware, Ushort(index + 1)))
        } else {
            finished = true
        }
        return PacketFactory.createAsciiCommandPacket("OK")
    }
}
