/*
 * Logs a failure while listening to the named key, along with the throwable; it neither rethrows
 * nor emits to the collector.
 */
package com.dalrevo.companion.facade.dji.m300

import kotlinx.coroutines.flow.FlowCollector

internal class LogKeyErrorAction(
    private val logName: String,
) : suspend (FlowCollector<Any?>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>, thr: Throwable) {
        Msdk4TelemetryLogger.log.error("Error listening to key '$logName'", thr)
    }
}
