/*
 * Keeps a map of the firmware files stored in the app's private Firmware directory and keeps it
 * current with versions published on a web server. run() first loads the files already on disk,
 * then reads one text description per configured device type and downloads any file that is
 * missing locally or older than the published version. Each download is written under a temporary
 * .zentra name, renamed when complete and then added to the same map that UpdateFirmwareManager
 * reads.
 */
package com.telderen.dataloggerutility.manager

import android.content.Context

import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.model.Firmware
import com.telderen.dataloggerutility.model.LoggerFirmware
import com.telderen.dataloggerutility.model.SensorFirmware
import com.telderen.dataloggerutility.utility.Logger
import com.telderen.sensors.VersionNumber

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class FirmwareFileManager(val context: Context): Runnable {

    private val firmwareDirectoryName = "Firmware"
    /**
     * Cleared once any server response has been read, so a run whose network check fails lets a
     * later run() try again; after it is cleared, run() skips both the disk scan and the check.
     */
    private var shouldCheckForFirmwareUpdates = true
    /**
     * Keyed by Firmware.type; adding a file whose type is already present replaces the older
     * entry.
     */
    var firmwareFiles = HashMap<String, Firmware>()

    init {
        if (!firmwareDirectory().exists()) {
            firmwareDirectory().mkdirs()
        }
    }

    override fun run() {
        if (!shouldCheckForFirmwareUpdates) {
            Logger.info("Already checked for firmware updates. Not checking again....")
            return
        }

        getFirmwareFilesFromDisk()
        checkForFirmwareUpdates()
    }

    fun firmwareDirectory(): File {
        return File(this.context.filesDir, firmwareDirectoryName)
    }

    fun getFirmwareFilesFromDisk() {
        Logger.info("Getting firmware files from disk...")
        val firmwareDirectory = firmwareDirectory()
        // listFiles returns null if the directory cannot be read, and then the map is left
        // unchanged.
        val files = firmwareDirectory.listFiles()

        if (files != null) {
            for (file in files) {
                // A .zentra file is a download that has not finished.
                if (file.isDirectory || file.name.endsWith(".zentra")) { continue }
                // A file that fails to parse is logged and skipped so the remaining files still
                // load.
                try {
                    addFirmwareFrom(file)
                } catch (e: Exception) {
                    Logger.error("Could not get firmware file at path: ${file.absolutePath}")
                }
            }
        }

        Logger.info("${firmwareFiles.size} logger firmware file(s) found in the Firmware directory")
    }

    fun checkForFirmwareUpdates() {
        val baseUrl = context.resources.getString(R.string.firmware_updates_base_url)
        val deviceTypes = context.resources.getStringArray(R.array.devices_to_check_for_firmware_updates)

        for (deviceType in deviceTypes) {
            // One description file per device type, named by appending the type and -Firmware.txt
            // to the configured base URL.
            val urlString = "$baseUrl$deviceType-Firmware.txt"
            val url = URL(urlString)
            var urlConnection: HttpURLConnection? = null

            try {
                urlConnection = url.openConnection() as HttpURLConnection
                val inputStreamReader = InputStreamReader(urlConnection.inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                // Only the first line is read; it is expected to hold a version and a download
                // path separated by one space.
                val response = bufferedReader.readLine()
                bufferedReader.close()

                shouldCheckForFirmwareUpdates = false

                val components = response.replace("\n", "").split(" ")

                // Any other number of parts, for example three from a trailing space, leads to no
                // download.
                if (components.size == 2) {
                    val version = VersionNumber(components[0])
                    val firmwarePathOnTheWeb = components[1]
                    val localFirmwareFile = firmwareFiles[deviceType]
                    if (localFirmwareFile != null) {
                        // Uses VersionNumber's ordering; an equal or newer local file is kept.
                        if (localFirmwareFile.version < version) {
                            downloadFirmware(deviceType, firmwarePathOnTheWeb)
                        } else {
                            Logger.info("Firmware file up-to-date for device $deviceType, version ${localFirmwareFile.version.meterDisplay()}")
                        }
                    } else {
                        // No local file of this type yet, so the published one is fetched whatever
                        // its version.
                        downloadFirmware(deviceType, firmwarePathOnTheWeb)
                    }
                }

            } catch (e: Exception) {
                // A failure for one device type is logged and the loop goes on to the next type.
                Logger.warning("Failed to request or download firmware file...")
            } finally {
                urlConnection?.disconnect()
            }
        }
    }

    fun downloadFirmware(type: String, urlString: String) {
        Logger.info("Downloading firmware for $type at $urlString")

        val pathComponents = urlString.split("/")
        if (pathComponents.size < 1) { return }

        // The last path segment becomes the local file name, and addFirmwareFrom later uses its
        // first letter to choose sensor or logger firmware.
        val fileName = pathComponents.last()
        // The .zentra suffix keeps a partial download out of getFirmwareFilesFromDisk, which skips
        // such names.
        val tempFile = File(firmwareDirectory(), "$fileName.zentra")
        tempFile.createNewFile()

        try {
            val url = URL(urlString)
            val urlConnection = url.openConnection() as HttpURLConnection

            try {
                val inputStream = urlConnection.inputStream
                val outputStream = FileOutputStream(tempFile, false)

                val buffer = ByteArray(1024)
                var bufferLength = inputStream.read(buffer)

                // read returns -1 at end of stream, which ends the loop; each pass copies up to
                // 1024 bytes.
                while (bufferLength > 0) {
                    outputStream.write(buffer, 0, bufferLength)
                    bufferLength = inputStream.read(buffer)
                }

                outputStream.flush()
                outputStream.close()
                inputStream.close()

                // Move the downloaded temporary .zentra file to its final name
                val destination = File(firmwareDirectory(), fileName)
                // An existing file with the same name is removed first so the rename can take its
                // place.
                if (destination.exists()) {
                    destination.delete()
                }
                tempFile.renameTo(destination)

                // Registering the new file replaces any map entry of the same type, so later
                // updates use it.
                addFirmwareFrom(destination)

                Logger.info("Successfully downloaded firmware $fileName")

            } catch (e: Exception) {
                Logger.error("Error downloading file $fileName from $urlString")
            } finally {
                urlConnection.disconnect()
            }

        } catch (e: Exception) {
            Logger.error("Error opening url connection for urlString $urlString")
        }
    }

    fun deleteAllFiles() {
        // Iterating over a copy lets entries be removed from the map inside the loop.
        for ((type, firmwareFile) in firmwareFiles.toList()) {
            firmwareFile.file.delete()
            firmwareFiles.remove(type)
        }
    }

    fun addFirmwareFrom(file: File) {
        // Names starting with a lowercase s are parsed as sensor firmware, all others as logger
        // firmware.
        if (file.name.startsWith("s")) {
            val sensorFirmware = SensorFirmware(file)
            firmwareFiles[sensorFirmware.type] = sensorFirmware
        } else {
            val loggerFirmware = LoggerFirmware(file)
            firmwareFiles[loggerFirmware.type] = loggerFirmware
        }

    }

}
