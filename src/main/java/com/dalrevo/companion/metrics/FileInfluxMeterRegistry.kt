/*
 * Every second, writes all registered Micrometer meters as Influx line-protocol text into an
 * in-memory buffer. The buffer is gzip-compressed and appended to a file named after the log file.
 * That happens on the first publish that has data, on every 60th publish after that, and on close.
 * publish and flushBuffer are synchronized on the instance, so the background publisher thread and
 * close never interleave writes to the shared buffer or stream.
 */
package com.dalrevo.companion.metrics

import io.micrometer.core.instrument.Clock
import io.micrometer.core.instrument.Counter
import io.micrometer.core.instrument.Gauge
import io.micrometer.core.instrument.Meter
import io.micrometer.core.instrument.Timer
import io.micrometer.core.instrument.step.StepMeterRegistry
import io.micrometer.core.instrument.step.StepRegistryConfig
import io.micrometer.core.instrument.util.NamedThreadFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

import org.slf4j.LoggerFactory

class FileInfluxMeterRegistry(
    private val directory: File,
    private val logFileName: String,
    clock: Clock = Clock.SYSTEM
) : StepMeterRegistry(object : StepRegistryConfig {
    /**
     * The one-second step sets how often publish runs and the window that step counters and timers
     * report.
     */
    override fun step(): Duration = Duration.ofSeconds(1)
    override fun prefix(): String = ""
    /**
     * Returning null makes every other config property fall back to its default.
     */
    override fun get(k: String): String? = null
}, clock) {

    private val log = LoggerFactory.getLogger(FileInfluxMeterRegistry::class.java)
    private val buffer = StringBuilder()
    private var firstPublish = true
    private var publishCount = 0
    // Opened in append mode in init, written only by flushBuffer and closed by close.
    private val fileOutputStream: FileOutputStream

    init {
        directory.mkdirs()
        // For example, "session.txt" becomes "session.metrics.gz", while a name without ".txt"
        // just gets the suffix added.
        val metricsFileName = logFileName.removeSuffix(".txt") + ".metrics.gz"
        val metricsFile = File(directory, metricsFileName)
        fileOutputStream = FileOutputStream(metricsFile, true)
        // Starts the scheduled publisher from the constructor, so the output stream must already
        // be open at this point.
        start(NamedThreadFactory("file-metrics-publisher"))
    }

    override fun getBaseTimeUnit(): TimeUnit = TimeUnit.MILLISECONDS

    @Synchronized
    override fun publish() {
        try {
            // wallTime is in milliseconds, and this scales it to the nanosecond timestamps that
            // line protocol uses by default.
            val timestampNs = clock.wallTime() * 1_000_000

            for (meter in meters) {
                writeMeter(meter, timestampNs)
            }

            publishCount++
            if (firstPublish || publishCount >= 60) {
                val flushed = flushBuffer()
                if (flushed) {
                    firstPublish = false
                }
                publishCount = 0
            }
        } catch (t: Throwable) {
            log.error("Failed to write metrics to file.", t)
        }
    }

    private fun writeMeter(meter: Meter, timestampNs: Long) {
        // Dots become underscores, so "http.requests" is written as "http_requests".
        val measurementName = getConventionName(meter.id).replace('.', '_')
        val tags = getConventionTags(meter.id)
            .joinToString(",") { "${it.key}=${it.value}" }
        // The leading comma appears only when tags exist, and metric_type is always appended after
        // them.
        val tagsStr = if (tags.isEmpty()) "" else ",$tags"

        val metricType = when (meter) {
            is Counter -> "counter"
            is Gauge -> "gauge"
            is Timer -> "timer"
            else -> "other"
        }

        when (meter) {
            is Counter -> {
                // In a step registry this is the count for the last completed one-second step, not
                // a running total.
                val count = meter.count()
                buffer.append("$measurementName$tagsStr,metric_type=$metricType value=$count $timestampNs")
                    .append('\n')
            }
            is Gauge -> {
                val value = meter.value()
                // NaN or infinite gauge values are skipped, and the return leaves only this
                // meter's branch.
                if (!value.isFinite()) return
                buffer.append("$measurementName$tagsStr,metric_type=$metricType value=$value $timestampNs")
                    .append('\n')
            }
            is Timer -> {
                // Despite the name, this is the total time in milliseconds recorded during the
                // last step.
                val count = meter.takeSnapshot().total(TimeUnit.MILLISECONDS)
                buffer.append("$measurementName$tagsStr,metric_type=$metricType value=$count $timestampNs")
                    .append('\n')
            }
            else -> {
                // Each measurement gets its own line with the same field name and tags, so the
                // statistics of one meter are not told apart in the output.
                for (measurement in meter.measure()) {
                    val field = "value"
                    val v = measurement.value
                    buffer.append("$measurementName$tagsStr,metric_type=$metricType $field=$v $timestampNs")
                        .append('\n')
                }
            }
        }
    }

    @Synchronized
    private fun flushBuffer(): Boolean {
        if (buffer.isEmpty()) return false

        val compressed = ByteArrayOutputStream()
        // Each flush writes a complete gzip member, and standard gzip readers decode the
        // concatenated members as one stream.
        GZIPOutputStream(compressed).use { gzip ->
            gzip.write(buffer.toString().toByteArray(Charsets.UTF_8))
        }
        fileOutputStream.write(compressed.toByteArray())
        fileOutputStream.flush()
        buffer.clear()
        return true
    }

    // The finally block closes the file even if stopping the registry or the last flush throws.
    override fun close() {
        try {
            super.close()
            flushBuffer()
        } finally {
            fileOutputStream.close()
        }
    }
}
