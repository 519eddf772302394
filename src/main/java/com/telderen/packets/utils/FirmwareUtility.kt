/*
 * Validates firmware hex text and converts it into a binary image. In the text, "@" lines open
 * address sections, the lines after them hold space-separated hex bytes, and a "q" line ends the
 * data. convertTiHexToImage first calls checkFileCrc, which reads a stored CRC and a target
 * address from a marker line and compares that CRC with Bits.crc16 over the marker's section plus
 * the section containing the target. Conversion then reads the module type, id and stack size from
 * a three-part file name and groups the sections by address. It moves the sections at 0xFFC0 and
 * above into a 32-entry vector table, then writes a header, one chunk per remaining section and a
 * trailing CRC.
 */
package com.telderen.packets.utils

import java.util.InvalidPropertiesFormatException
import org.apache.commons.codec.binary.Hex
import unsigned.plus
import unsigned.Ubyte
import unsigned.Uint
import unsigned.Ushort

class FirmwareUtility {

    companion object {
        /**
         * Returns false when no line holds the marker, when the marker line has fewer than 11
         * tokens, or when a header, the address or the CRC won't parse or the target section can't
         * be found. Malformed hex among the summed bytes throws from Hex.decodeHex instead of
         * returning false.
         */
        fun checkFileCrc(fileContents: String): Boolean {
            val file = fileContents.replace("\r", "")
            val lines = file.split("\n")
            var currentSection = ""
            val data = HashMap<String, ArrayList<String>>()
            var markerSection: String? = null
            var markerLine = ""

            for (line in lines) {
                if (line.startsWith("@")) {
                    // Keys keep the whole header text including "@", so later lookups must rebuild
                    // that exact text. A repeated header replaces its earlier bytes with an empty
                    // list.
                    data[line] = arrayListOf()
                    currentSection = line
                } else if (!line.startsWith("q")) {
                    // If several lines hold the marker, the last one wins.
                    if (line.contains("DE CA DE F")) {
                        markerSection = currentSection
                        markerLine = line
                    }
                    // Lines before the first "@" header have no section and are skipped, as is the
                    // closing "q" line, so it never joins the last section's bytes.
                    data[currentSection]?.addAll(line.split(" "))
                }
            }

            if (markerSection == null) {
                return false
            }

            var components = markerLine.split(" ")
            if (components.size < 11) {
                return false
            }
            // After the four marker tokens are dropped, tokens 0–1 hold the CRC and tokens 2–5 the
            // address, both low byte first. For example, "34 12 00 F0 00 00" gives "0x1234" and
            // "0x0000F000".
            components = components.drop(4)

            var crcString = "0x"
            for (i in 1 downTo 0) {
                crcString = crcString.plus(components[i])
            }

            var addressString = "0x"
            for (i in 5 downTo 2) {
                addressString = addressString.plus(components[i])
            }

            val sectionAddresses = arrayListOf<Int>()
            for (string in data.keys) {
                // A header with non-hex text after "@", trailing spaces included, fails the check.
                val parsedValue = IntFromHexString(string, 1) ?: return false
                sectionAddresses.add(parsedValue)
            }

            sectionAddresses.sort()
            val targetAddressInt = IntFromHexString(addressString, 2)
            val addressMax = sectionAddresses.last()
            val initialBlock = data[markerSection]!!

            var targetBlock = arrayListOf<String>()
            if (targetAddressInt == null) {
                return false
            } else if (targetAddressInt < addressMax) {
                // Because target < addressMax, some section start lies above the target, so a
                // match is always found. The section just before that match holds the target: with
                // starts 0x1000, 0x8000 and 0xF000 and a target of 0x9000, the match has index 2,
                // so 0x8000 is used.
                val result = sectionAddresses.withIndex().find { address -> address.value > targetAddressInt}
                if (result != null) {
                    // When the target lies in the marker's own section, those bytes are already in
                    // initialBlock, so an empty target block keeps them from being summed twice.
                    if (result.index > 0 && (sectionAddresses[result.index - 1] == IntFromHexString(markerSection, 1))) {
                        // target lies in the section holding the CRC field
                        targetBlock = arrayListOf()
                    } else {
                        // Index 0 means the target lies below every section, which fails the
                        // check.
                        val resultAddress = sectionAddresses.getOrNull(result.index - 1) ?: return false
                        // The key is rebuilt as "@" plus at least five uppercase hex digits, so
                        // 0x8000 looks up "@08000". A header spelled any other way is not found
                        // and the check fails.
                        targetBlock = data["@" + this.buildHexString(resultAddress).substring(2)] ?: return false
                    }
                }
            } else {
                targetBlock = data["@" + this.buildHexString(addressMax).substring(2)] ?: return false
            }

            // Drops the first six tokens, which are the four marker tokens and the two CRC bytes
            // when the marker line opens its section, so the stored CRC isn't part of its own
            // input.
            val crcCalcField = initialBlock.drop(6)
            val crcCalcFile = crcCalcField.joinToString(prefix = "", postfix = "", separator = "") +
                    targetBlock.joinToString(prefix = "", postfix = "", separator = "")
            val crcCalcData = byteArrayFromHexEncodedString(crcCalcFile)
            val crcCalc = Bits.crc16(crcCalcData)
            val crcFileInt = IntFromHexString(crcString, 2) ?: return false
            return crcFileInt == crcCalc.intValue()
        }

        /**
         * Inserts zeros after "0x" until the string is seven characters long, so 0xFA00 becomes
         * "0x0FA00" and 0x12345 stays as it is.
         */
        fun buildHexString(number: Int): String {
            var str = String.format("0x%2X", number)
            while (str.length < 7) {
                str = str.substring(0, 2).plus("0").plus(str.substring(2))
            }
            return str
        }

        /**
         * Throws InvalidPropertiesFormatException on a failed CRC check, on a name that isn't
         * exactly three dot-separated parts, on a data line before any header, or on a name not
         * ending in ".txt".
         */
        fun convertTiHexToImage(fileName: String, fileContents: String): ByteArray {
            if (!this.checkFileCrc(fileContents)) {
                throw InvalidPropertiesFormatException("Invalid checksum")
            }

            val meta = fileName.split(".")
            if (meta.size != 3) {
                throw InvalidPropertiesFormatException("Invalid format")
            }

            // For example, "s3.256.txt" makes a slave image, with "3" as the id and "256" as the
            // stack size.
            val stack_size = Ushort(meta[1])
            val moduleId: Ubyte
            var moduleType: String
            val select = fileName.endsWith(".txt")
            val simple = !select
            // A ".txt" name starting with "s" is a slave and any other ".txt" name a master. Names
            // without ".txt" fall through to the "Not supported" throw below.
            val slave = select && fileName.startsWith("s")
            val master = select && !slave

            if (select) {
                if (slave) {
                    moduleId = Ubyte(meta[0].substring(1))
                    moduleType = "s"
                } else {
                    moduleId = Ubyte(meta[0])
                    moduleType = "m"
                }
            } else {
                moduleId = Ubyte(meta[0])
                moduleType = "a"
            }

            // Unlike checkFileCrc, this doesn't strip "\r", but the trims on headers and values
            // remove it.
            val file_lines = fileContents.split("\n").toMutableList()
            val modules = HashMap<Uint, ArrayList<String>>()
            var module_vectors = Array(32) {Ushort(65535)}

            var key : Uint? = null
            if (slave || master) {
                for (line in file_lines) {
                    if (line.startsWith("@") || line.startsWith("q")) {
                        val item = line.substring(1).trim()
                        if (item == "") {
                            continue
                        }

                        key = UintFromHexString(item, 0)
                        if (key == null) {
                            throw InvalidPropertiesFormatException("Invalid format")
                        }
                        // A repeated address restarts its list, dropping the bytes gathered
                        // before.
                        modules[key] = arrayListOf<String>()
                    } else {
                        if (key == null) {
                            throw InvalidPropertiesFormatException("Invalid format")
                        }
                        val values = line.split(" ").map { x -> x.trim() }.filter { x -> x != "" }
                        modules[key]!!.addAll(values)
                    }
                }
                if (!slave) {
                    // Master images drop the 0xFA00 section here, so it is neither counted in
                    // imgSize nor written as a chunk.
                    modules.remove(Uint(0xFA00))
                }
            } else {
                throw InvalidPropertiesFormatException("Not supported")
            }

            // the interrupt vector table lives at 0xFFC0..0xFFFE
            for (key in modules.keys.map { x -> x.intValue() }.sorted().map { x -> Uint(x) }) {
                // Removing a key inside this loop works because the loop walks a sorted copy of
                // the keys, not the map itself.
                if (key >= 0xFFC0 && key < 0xFFFF) {
                    for (i in 0 until modules[key]!!.size step 2) { // each vector is two bytes, low byte first
                        // A section at 0xFFFE holding "00 F8" gives adr 0x3E, slot 31 and vector
                        // 0xF800. Slots that no section fills keep 0xFFFF.
                        val adr = key.plus(Uint(i)).minus(0xFFC0)
                        val lowByte = modules[key]!![i]
                        // Sections in this range need an even byte count; an odd count makes this
                        // index throw.
                        val highByte = modules[key]!![i + 1]
                        module_vectors[adr.intValue() / 2] = Ushort(IntFromHexString(highByte + lowByte, 0)!!)
                    }
                    modules.remove(key)
                }
            }
            println("vectors: " + module_vectors)

            var imgSize: Uint
            if (simple) {
                val item = modules[Uint(0)]
                imgSize = Uint(item!!.size + 94)
            } else {
                // 82 is the header written below if each Uint takes four bytes and each Ushort
                // two: 4 + 4 + 1 + 1 + 2 + 4 + 64 + 1 + 1. Each chunk adds 12 plus its bytes, so
                // chunks of 10 and 7 bytes give 123. The "_EOD" trailer isn't counted.
                imgSize = Uint(82)
                for (key in modules.keys.map { x -> x.intValue() }.sorted().map { x -> Uint(x) }) {
                    val length = Uint(modules[key]!!.size)
                    imgSize = imgSize + (12 + length)
                    println("chunkSize: " + length)
                    println("metaSize: " + imgSize)
                }
            }

            val payload = ByteArray(0 ).toMutableList()

            // header
            payload.addAll("FRED".toByteArray(Charsets.US_ASCII).toList())
            payload.addAll(Bits.uintToByteArray(imgSize, true).toList())
            payload.addAll(moduleType.toByteArray(Charsets.US_ASCII).toList())
            payload.add(moduleId.byteValue())
            payload.addAll(Bits.ushortToByteArray(stack_size, true).toList())
            // Base address of the vector table that follows.
            payload.addAll(Bits.uintToByteArray(Uint(0xFFC0), true).toList())
            for (vector in module_vectors) {
                payload.addAll(Bits.ushortToByteArray(vector, true).toList())
            }
            payload.add(0) // padding
            payload.add(1) // count of modules

            for (key in modules.keys.map { x -> x.intValue() }.sorted().map { x -> Uint(x) }) {
                // each address in modules is ordered, so mark as its own block
                val module = modules[key]
                val len = Uint(module!!.size)
                payload.addAll("@@@@".toByteArray(Charsets.US_ASCII).toList())
                payload.addAll(Bits.uintToByteArray(key, true).toList())
                payload.addAll(Bits.uintToByteArray(len, true).toList())

                println("Writing chunk at location: ${"0x%2X".format(key.intValue())}")
                println("chunkSize: ${len}")

                val end: Int
                if (!slave && !master) {
                    throw NotImplementedError()
                } else {
                    end = module.size
                }

                // swap each byte pair into a 16-bit word; an odd last byte is written alone, so the
                // chunk holds exactly its length in bytes
                for (i in 0 until end step 2) {
                    val lowByte = module[i]
                    val highByte = module.getOrElse(i + 1) { "00" }
                    // Hex text is joined high byte first, so "34 12" becomes 0x1234 before Bits
                    // serializes it.
                    val word = Ushort(IntFromHexString(highByte + lowByte, 0)!!)
                    payload.addAll(Bits.ushortToByteArray(word, true).toList().take(end - i))
                }
                if (module.size % 2 != 0) {
                    println("WARNING!  ODD NUMBER OF BYTES IN CHUNK!")
                }
            }

            // Covers the header and every chunk, but not "_EOD" or the CRC itself.
            val meta_crc = Bits.crc16(payload.toByteArray())
            println("metaCrc: ${meta_crc}")
            val meta_crc_bytes = Bits.ushortToByteArray(meta_crc)
            payload.addAll("_EOD".toByteArray(Charsets.US_ASCII).toList())
            payload.addAll(meta_crc_bytes.toList())

            return payload.toByteArray()
        }

        /**
         * Maps an ASCII code to its hex digit value; for example, 67 ('C') gives 67 − 65 + 10 =
         * 12. Codes outside 0–9, A–F and a–f give null.
         */
        fun decodeNibble(charCode: Ushort): Ubyte? {
            val nibble = charCode.intValue()
            if (nibble in 48..57) {
                // nibble -= '0'
                return Ubyte(charCode - 48)
            } else if (nibble in 65..70) {
                // nibble -= 'A' - 10
                return Ubyte(charCode - 65 + 10)
            } else if (nibble in 97..102) {
                // nibble -= 'a' - 10
                return Ubyte(charCode - 97 + 10)
            }
            return null
        }

        /**
         * Reads two characters per byte, so "0AFF" gives 10 and −1. An odd length makes substring
         * throw, and a non-hex pair throws NumberFormatException.
         */
        fun dataFromHexString(string: String): ByteArray {
            val result = ArrayList<Byte>(string.length / 2)
            for (i in 0 until string.length step 2) {
                val byteStr = string.substring(i, i + 2)
                val byte = Ubyte(byteStr.toInt(16).toByte())
                result.add(byte.byteValue())
            }
            return result.toByteArray()
        }

        fun IntFromHexString(string: String, offset: Int): Int? {
            // offset skips a prefix: 1 for "@", 2 for "0x". Non-hex text gives null.
            return string.substring(offset).toIntOrNull(16)
        }

        fun UintFromHexString(string: String, offset: Int): Uint? {
            // Unlike IntFromHexString, non-hex text or a value above Int.MAX_VALUE throws
            // NumberFormatException here instead of giving null.
            val intVal = string.substring(offset).toInt(16)
            return Uint(intVal)
        }

        fun byteArrayFromHexEncodedString(string: String): ByteArray {
            // Apache Commons Codec throws DecoderException on an odd length or a non-hex
            // character.
            return Hex.decodeHex(string.toCharArray())
        }
    }
}
