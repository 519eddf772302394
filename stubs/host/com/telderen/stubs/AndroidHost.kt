/*
 * Stand-in for the part of Android that Robolectric leaves out: it creates the app's three
 * services, answers bindService with their binders and hands each startService intent to its
 * service, in order; it also starts the firmware server stand-in (FirmwareServer) unless it is
 * already running. The start and the tests share it.
 */
package com.telderen.stubs

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.telderen.dataloggerutility.R
import com.telderen.dataloggerutility.ble.MeterBleService
import com.telderen.dataloggerutility.service.IntervalService
import com.telderen.dataloggerutility.service.SelectSensorService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import android.support.v4.content.LocalBroadcastManager
import java.time.Duration

class AndroidHost(private val app: Application) {
    val services = HashMap<String, Service>()
    private val handler = Handler(Looper.getMainLooper())
    private var startId = 0
    private var running = true

    companion object {
        private var current: AndroidHost? = null
    }

    init {
        // One process runs one app: whatever an earlier start left running in it ends here.
        current?.shutdown()
        current = this
        ReflectionHelpers.setStaticField(LocalBroadcastManager::class.java, "mInstance", null)
        for (serviceClass in listOf(MeterBleService::class.java, IntervalService::class.java, SelectSensorService::class.java)) {
            val intent = Intent(app, serviceClass)
            val service = Robolectric.buildService(serviceClass, intent).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, serviceClass), service.onBind(intent))
            services[serviceClass.name] = service
        }
        deliverStartedIntents()
        FirmwareServer.start(app.getString(R.string.firmware_updates_base_url))
    }

    val bleService: MeterBleService
        get() = services[MeterBleService::class.java.name] as MeterBleService

    /**
     * Lets the app run for the given time: the main looper's clock moves on in steps, in step with
     * the real clock that the app's timers and the services' own threads go by.
     */
    fun run(millis: Long, step: Long = 10) {
        var elapsed = 0L
        while (elapsed < millis) {
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            elapsed += step
        }
    }

    /**
     * Ends the services as the process goes: the intent hand-over stops, and MeterBleService's
     * onDestroy cancels its pending timers.
     */
    private fun shutdown() {
        running = false
        val bleService = bleService
        bleService.cancelAllRequests()
        // Robolectric has already dropped the old receivers, so onDestroy may not get through them
        // all; its timers are cancelled before that.
        services.values.forEach { runCatching { it.onDestroy() } }
        ReflectionHelpers.getField<Looper>(bleService, "mServiceLooper").quit()
    }

    /**
     * Hands each intent passed to startService to its service, then looks again 20 ms later on
     * the main looper.
     */
    private fun deliverStartedIntents() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            services[intent.component?.className]?.onStartCommand(intent, 0, ++startId)
        }
        if (running) handler.postDelayed({ deliverStartedIntents() }, 20)
    }
}
