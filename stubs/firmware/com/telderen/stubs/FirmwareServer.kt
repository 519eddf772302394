/*
 * Stand-in for the firmware server: a small HTTP server on this machine's loopback, at the host and
 * port of the app's firmware_updates_base_url, that answers each GET with the file of that name in
 * stubs/firmware/files ("<type>-Firmware.txt" version files and the firmware files they name), or
 * 404 when there is none. The start and the tests start it through AndroidHost.
 */
package com.telderen.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URL

object FirmwareServer {
    val folder = File("stubs/firmware/files")
    private var server: HttpServer? = null

    /** Serves the folder at the base URL, unless this or another server already listens there. */
    @Synchronized
    fun start(baseUrl: String) {
        if (server != null) return
        val url = URL(baseUrl)
        val httpServer = try {
            HttpServer.create(InetSocketAddress(url.host, url.port), 0)
        } catch (e: BindException) {
            return
        }
        httpServer.createContext(url.path) { exchange ->
            val file = File(folder, exchange.requestURI.path.removePrefix(url.path))
            if (exchange.requestMethod == "GET" && file.isFile && file.parentFile == folder) {
                val bytes = file.readBytes()
                exchange.responseHeaders.add("Content-Type", "text/plain")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        httpServer.start()
        server = httpServer
    }

    /** Stops serving, as a server that is down. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }
}
