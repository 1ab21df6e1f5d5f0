/*
 * Logs each received value at trace level through the shared telemetry logger, keyed by the log
 * name.
 */
package com.dalrevo.companion.facade.dji.m300

internal class LogKeyValueAction(
    private val logName: String,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(value: Any?) {
        Msdk4TelemetryLogger.log.atTrace()
            .addKeyValue(logName, value)
            .log()
    }
}
