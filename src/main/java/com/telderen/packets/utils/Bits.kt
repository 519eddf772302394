/*
 * Reads and writes fixed-width numbers, bit flags, padded strings and a CRC-16 over raw byte
 * arrays for packet handling. Every reader copies the needed bytes into the low end of a zeroed
 * 4-byte big-endian ByteBuffer, so the wrapped integer is not sign-extended, and returns null when
 * the array is too short. The writers go the other way through ByteBuffer.allocate, big-endian
 * unless asked to reverse. crc16Data builds on crc16, which uses intToUshort after each step to
 * stay within 16 bits.
 */
package com.telderen.packets.utils

import java.nio.ByteBuffer
import unsigned.xor
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

class Bits {
    /**
     * Everything lives in the companion, so callers use the helpers as Bits.getUint(...) without
     * creating an instance.
     */
    companion object {
        private val Int8Size = 1
        private val Int16Size = 2
        private val Int32Size = 4

        /**
         * The mask for bit n has the value 2^n, so bit0mask is 1 and bit7mask is 128.
         */
        val bit0mask = Ubyte(1)
        val bit1mask = Ubyte(2)
        val bit2mask = Ubyte(4)
        val bit3mask = Ubyte(8)
        val bit4mask = Ubyte(16)
        val bit5mask = Ubyte(32)
        val bit6mask = Ubyte(64)
        val bit7mask = Ubyte(128)

        val int8Size: Int
            get() = Int8Size

        val int16Size: Int
            get() = Int16Size

        val int32Size: Int
            get() = Int32Size

        /**
         * Bit 0 is the least significant bit, and an index outside 0..7 falls through to false;
         * for example, integer 5 with bit 2 gives 5 and 4 = 4, so the result is true.
         */
        fun isBitSet(bit: Int, integer: Ubyte): Boolean {
            when (bit) {
                0 -> return integer.and(bit0mask) == bit0mask
                1 -> return integer.and(bit1mask) == bit1mask
                2 -> return integer.and(bit2mask) == bit2mask
                3 -> return integer.and(bit3mask) == bit3mask
                4 -> return integer.and(bit4mask) == bit4mask
                5 -> return integer.and(bit5mask) == bit5mask
                6 -> return integer.and(bit6mask) == bit6mask
                7 -> return integer.and(bit7mask) == bit7mask
            }
            return false
        }

        /**
         * The byte goes into the lowest slot of a zeroed buffer, so 0xFF reads as 255 rather than
         * -1.
         */
        fun getUbyte(data: ByteArray, startIndex: Int): Ubyte? {
            if (startIndex + int8Size - 1 >= data.size) {
                return null
            }
            val tempArray = ByteArray(4)
            tempArray[3] = data[startIndex + int8Size - 1]
            return Ubyte(ByteBuffer.wrap(tempArray).int)
        }

        /**
         * Reads two bytes big-endian, so 0x12, 0x34 gives 0x1234 (4660); with 3 bytes and
         * startIndex 2, the check 2 + 2 - 1 >= 3 returns null.
         */
        fun getUshort(data: ByteArray, startIndex: Int): Ushort? {
            if (startIndex + int16Size - 1 >= data.size) {
                return null
            }
            val tempArray = ByteArray(4)
            tempArray[3] = data[startIndex + int16Size - 1]
            tempArray[2] = data[startIndex + int16Size - 2]
            return Ushort(ByteBuffer.wrap(tempArray).int)
        }

        /**
         * Reads four bytes big-endian, most significant first, since ByteBuffer defaults to
         * big-endian order.
         */
        fun getUint(data: ByteArray, startIndex: Int): Uint? {
            if (startIndex + int32Size - 1 >= data.size) {
                return null
            }
            val tempArray = ByteArray(4)
            tempArray[3] = data[startIndex + int32Size - 1]
            tempArray[2] = data[startIndex + int32Size - 2]
            tempArray[1] = data[startIndex + int32Size - 3]
            tempArray[0] = data[startIndex + int32Size - 4]
            return Uint(ByteBuffer.wrap(tempArray).int)
        }

        /**
         * The two bytes are read unsigned and then narrowed, so 0xFF, 0xFF becomes 65535 and then
         * -1.
         */
        fun getShort(data: ByteArray, startIndex: Int): Short? {
            if (startIndex + int16Size - 1 >= data.size) {
                return null
            }
            val tempArray = ByteArray(4)
            tempArray[3] = data[startIndex + int16Size - 1]
            tempArray[2] = data[startIndex + int16Size - 2]
            return ByteBuffer.wrap(tempArray).int.toShort()
        }

        fun getInt(data: ByteArray, startIndex: Int): Int? {
            if (startIndex + int32Size - 1 >= data.size) {
                return null
            }
            val tempArray = ByteArray(4)
            tempArray[3] = data[startIndex + int32Size - 1]
            tempArray[2] = data[startIndex + int32Size - 2]
            tempArray[1] = data[startIndex + int32Size - 3]
            tempArray[0] = data[startIndex + int32Size - 4]
            return ByteBuffer.wrap(tempArray).int
        }

        /**
         * The four big-endian bytes are taken as an IEEE 754 single-precision float.
         */
        fun getFloat(data: ByteArray, startIndex: Int): Float? {
            if (startIndex + int32Size - 1 >= data.size) {
                return null
            }
            val tempArray = ByteArray(4)
            tempArray[3] = data[startIndex + int32Size - 1]
            tempArray[2] = data[startIndex + int32Size - 2]
            tempArray[1] = data[startIndex + int32Size - 3]
            tempArray[0] = data[startIndex + int32Size - 4]
            return ByteBuffer.wrap(tempArray).float
        }

        /**
         * The end index is exclusive, and copyOfRange throws if startIndex + length exceeds
         * data.size.
         */
        fun subByteArray(data: ByteArray, startIndex: Int, length: Int): ByteArray {
            return data.copyOfRange(startIndex, startIndex + length)
        }

        /**
         * Steps two bytes at a time; an odd trailing byte makes getUshort return null and is
         * dropped, so 5 bytes yield 2 values.
         */
        fun toUshortList(data: ByteArray): List<Ushort> {
            val ushorts = mutableListOf<Ushort>()
            run {
                var i = 0
                while (i < data.size) {
                    Bits.getUshort(data, i)?.let { ushorts.add(it) }
                    i += Bits.int16Size
                }
            }
            return ushorts
        }

        /**
         * A trailing group shorter than four bytes is skipped, so 10 bytes yield 2 floats.
         */
        fun toFloatList(data: ByteArray): List<Float> {
            val floats = mutableListOf<Float>()
            run {
                var i = 0
                while (i < data.size) {
                    Bits.getFloat(data, i)?.let { floats.add(it) }
                    i += Bits.int32Size
                }
            }
            return floats
        }

        fun ubyteToByteArray(ubyte: Ubyte): ByteArray = ByteBuffer.allocate(int8Size).put(ubyte.byteValue()).array()

        /**
         * By default 0x1234 gives [0x12, 0x34]; reverseBytes gives the little-endian [0x34, 0x12].
         */
        fun ushortToByteArray(ushort: Ushort, reverseBytes: Boolean = false): ByteArray {
            if (reverseBytes) {
                return ByteBuffer.allocate(Bits.int16Size).putShort(ushort.shortValue()).array().reversedArray()
            } else {
                return ByteBuffer.allocate(Bits.int16Size).putShort(ushort.shortValue()).array()
            }
        }

        fun uintToByteArray(uint: Uint, reverseBytes: Boolean = false): ByteArray {
            if (reverseBytes) {
                return ByteBuffer.allocate(Bits.int32Size).putInt(uint.intValue()).array().reversedArray()
            } else {
                return ByteBuffer.allocate(Bits.int32Size).putInt(uint.intValue()).array()
            }
        }

        /**
         * These three writers are always big-endian and offer no reversing option.
         */
        fun shortToByteArray(i: Short): ByteArray {
            return ByteBuffer.allocate(Bits.int16Size).putShort(i).array()
        }

        fun intToByteArray(i: Int): ByteArray {
            return ByteBuffer.allocate(Bits.int32Size).putInt(i).array()
        }

        fun floatToByteArray(f: Float): ByteArray {
            return ByteBuffer.allocate(Bits.int32Size).putFloat(f).array()
        }

        // Copies aString until its UTF-8 form is exactly length bytes, padding with spaces
        // and dropping a character that would overshoot.
        fun stringWithNullCharacters(aString: String, length: Int): String {
            var string = ""
            val characters = aString.toCharArray()
            var i = 0
            // The length is counted in UTF-8 bytes, so a multi-byte character that overshoots is
            // removed, yet i has already advanced and it is skipped for good: "aéb" with length 2
            // becomes "ab". A length of 0 returns an empty string at once.
            while (string.toByteArray().count() != length) {
                if (i < characters.size) {
                    string += characters[i]
                    i += 1
                } else {
                    string += " "
                }
                if (string.toByteArray().count() > length) {
                    string = string.substring(0, string.length - 1)
                }
            }
            return string
        }

        // Table-less CRC-16, computed byte by byte with 16-bit truncation after each step.
        fun crc16(data: ByteArray): Ushort {
            // The register starts at zero, so empty input returns 0.
            var crc = 0
            for (i in data.indices) {
                // The byte is widened as unsigned, so 0xFF is XORed in as 255, not as a
                // sign-extended -1.
                val toXOR = Ushort(Ubyte(data[i]))
                // Together with the truncation below, these lines swap the two bytes of the
                // register: 0x1234 gives 0x12 or 0x123400 = 0x123412, which is cut to 0x3412.
                val crcHigh = crc shr 8
                val crcLow = crc shl 8
                crc = intToUshort(crcHigh or crcLow)
                crc = intToUshort(crc xor toXOR)
                crc = intToUshort(crc xor (crc.and(0x00ff) shr 4))
                crc = intToUshort(crc xor (crc shl 8 shl 4))
                crc = intToUshort(crc xor (crc.and(0x00ff) shl 4 shl 1))
            }
            return Ushort(crc)
        }

        // Keeps only the low 16 bits of the integer.
        fun intToUshort(integer: Int): Int {
            // Writes the int big-endian and reads back bytes 2 and 3, so -1 becomes 65535. The !!
            // cannot fail because the array always holds four bytes.
            return Bits.getUshort(ByteBuffer.allocate(4).putInt(integer).array(), 2)!!.intValue()
        }

        /**
         * By default the high byte of the CRC comes first, so 0xABCD gives [0xAB, 0xCD];
         * convertToLittleEndian gives [0xCD, 0xAB].
         */
        fun crc16Data(data: ByteArray, convertToLittleEndian: Boolean = false): ByteArray {
            val crc = crc16(data)

            if (convertToLittleEndian) {
                return ushortToByteArray(crc).reversedArray()
            } else {
                return ushortToByteArray(crc)
            }
        }
    }
}
