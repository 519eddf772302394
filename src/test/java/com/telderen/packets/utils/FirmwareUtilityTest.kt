package com.telderen.packets.utils

import java.util.InvalidPropertiesFormatException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class FirmwareUtilityTest {

    /*
     * Code at 0xC400, the CRC marker section at 0xFA00 and the reset vector at 0xFFFE. The marker
     * line holds the CRC (0x093F, low byte first) and the checked address 0x0000C400. The CRC is
     * CRC-16/XMODEM over the marker section after its first six tokens and then the code section:
     * 00 C4 00 00 00 01 02 03 04.
     */
    private fun hexFile(code: String, marker: String = "3F 09 00 C4 00 00 00") = listOf(
        "@0C400",
        code,
        "@0FA00",
        "DE CA DE FA $marker",
        "@0FFFE",
        "00 C4",
        "q",
        "").joinToString("\n")

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun tiTxtFileBecomesImage() {
        val image = FirmwareUtility.convertTiHexToImage("7.256.txt", hexFile("01 02 03 04"))

        val expected = "FRED".toByteArray() +
            bytes(98, 0, 0, 0) +                 // image size: 82 header + 12 block header + 4 code bytes
            "m".toByteArray() + bytes(7) +       // master module, id 7 from the file name
            bytes(0x00, 0x01) +                  // stack size 256, low byte first
            bytes(0xC0, 0xFF, 0, 0) +            // vector table address 0xFFC0
            ByteArray(62) { -1 } +               // vectors 0..30 unset (0xFFFF)
            bytes(0x00, 0xC4) +                  // vector 31 (reset) = 0xC400
            bytes(0, 1) +                        // padding, module count
            "@@@@".toByteArray() +
            bytes(0x00, 0xC4, 0, 0) +            // block address 0xC400; the 0xFA00 marker block is dropped
            bytes(4, 0, 0, 0) +                  // block length
            bytes(1, 2, 3, 4) +
            "_EOD".toByteArray() +
            bytes(0xE2, 0x4B)                    // CRC-16/XMODEM of everything before "_EOD"
        assertArrayEquals(expected, image)
    }

    @Test
    fun damagedFileIsRefused() {
        assertThrows(InvalidPropertiesFormatException::class.java) {
            FirmwareUtility.convertTiHexToImage("7.256.txt", hexFile("01 02 03 05"))
        }
    }

    @Test
    fun oddByteCountAndHighestSectionTarget() {
        // Three code bytes, CRC 0xD6E2 over 00 C4 00 00 00 01 02 03: the odd last byte is kept alone.
        val image = FirmwareUtility.convertTiHexToImage("7.256.txt", hexFile("01 02 03", "E2 D6 00 C4 00 00 00"))
        assertArrayEquals(bytes(97, 0, 0, 0), image.copyOfRange(4, 8))
        assertArrayEquals(bytes(3, 0, 0, 0, 1, 2, 3) + "_EOD".toByteArray(), image.copyOfRange(image.size - 13, image.size - 2))

        // The checked address 0xFFFE starts the highest section: CRC 0xD067 over FE FF 00 00 00 00 C4.
        assertTrue(FirmwareUtility.checkFileCrc(hexFile("01 02 03 04", "67 D0 FE FF 00 00 00")))
    }
}
