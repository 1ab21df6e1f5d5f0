/*
 * Measures telemetry lag: put stamps values with the current wall-clock time, and printLags
 * subtracts each stamp from the time of its own call and logs the result at debug level.
 */
package ucs.vsm.sdk

import com.dalrevo.vsm.telemetry.TelemetryValue

import org.slf4j.LoggerFactory

class TelemetryLagMeter {
    private val telemetryReceivedTimestamps = LinkedHashMap<TelemetryValue<*>, Long>()

    fun put(telemetryValue: TelemetryValue<*>) {
        telemetryReceivedTimestamps[telemetryValue] = System.currentTimeMillis()
    }

    fun put(values: Collection<TelemetryValue<*>>) {
        // One clock read per batch, so every value in it gets the same stamp.
        val millis = System.currentTimeMillis()
        values.forEach {
            telemetryReceivedTimestamps[it] = millis
        }
    }

    fun printLags(telemetryValues: Collection<TelemetryValue<*>>) {
        val millis = System.currentTimeMillis()
        telemetryValues.forEach {
            val timestamp = telemetryReceivedTimestamps[it]
            // Values that were never put are skipped without logging.
            if (timestamp != null) {
                val lagMillis = millis - timestamp
                log.debug("key='${it.field.id}', value=${it.value}, lag=${lagMillis}ms")
            }
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(TelemetryLagMeter::class.java)
    }
}
