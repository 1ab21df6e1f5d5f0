/*
 * Lets callers switch telemetry logging on with start and off with stop.
 */
package com.dalrevo.facade

interface TelemetryLogger {
    fun start()
    fun stop()
}
