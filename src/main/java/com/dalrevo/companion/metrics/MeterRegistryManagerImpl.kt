/*
 * Keeps at most one Influx push registry and one file registry attached to a shared composite
 * registry, so meters recorded through the composite reach whichever exporters are enabled.
 * Repeating an enable with the same settings does nothing. Changing the endpoint or database
 * replaces the online registry, and disabling removes a registry from the composite before closing
 * it.
 */
package com.dalrevo.companion.metrics

import io.micrometer.core.instrument.Clock
import io.micrometer.core.instrument.composite.CompositeMeterRegistry
import io.micrometer.influx.InfluxConfig
import io.micrometer.influx.InfluxMeterRegistry

import java.io.File
import java.time.Duration

class MeterRegistryManagerImpl(
    private val registry: CompositeMeterRegistry,
    private val metricsDirectory: File,
    private val logFileName: String
) : MeterRegistryManager {

    private var influxRegistry: InfluxMeterRegistry? = null
    private var fileRegistry: FileInfluxMeterRegistry? = null
    private var currentEndpoint: String? = null
    private var currentDbName: String? = null

    override fun enableOnline(endpoint: String, dbName: String) {
        // Already enabled with the same config - no need to recreate
        if (influxRegistry != null && currentEndpoint == endpoint && currentDbName == dbName) {
            return
        }

        // Close existing registry if config changed
        influxRegistry?.let {
            registry.remove(it)
            it.close()
        }

        // Uses a one-second step, and returning null from get leaves every other Influx setting at
        // its default.
        val config = object : InfluxConfig {
            override fun step(): Duration = Duration.ofSeconds(1)
            override fun uri(): String = endpoint
            override fun db(): String = dbName
            override fun get(k: String): String? = null
        }

        val newRegistry = InfluxMeterRegistry(config, Clock.SYSTEM)
        registry.add(newRegistry)
        influxRegistry = newRegistry
        currentEndpoint = endpoint
        currentDbName = dbName
    }

    override fun disableOnline() {
        influxRegistry?.let {
            registry.remove(it)
            it.close()
            influxRegistry = null
        }
        // Cleared even when no registry existed, so the next enableOnline always builds a fresh
        // one.
        currentEndpoint = null
        currentDbName = null
    }

    override fun enableFile() {
        // A second call keeps the running registry, since the directory and log name are fixed at
        // construction.
        if (fileRegistry != null) return

        val newRegistry = FileInfluxMeterRegistry(metricsDirectory, logFileName)
        registry.add(newRegistry)
        fileRegistry = newRegistry
    }

    override fun disableFile() {
        fileRegistry?.let {
            registry.remove(it)
            it.close()
            fileRegistry = null
        }
    }

    override fun close() {
        // Each disable call does nothing when its registry is already off, so calling close more
        // than once is harmless.
        disableFile()
        disableOnline()
    }
}
