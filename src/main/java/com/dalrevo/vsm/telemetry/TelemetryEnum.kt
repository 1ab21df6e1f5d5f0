/*
 * Gives enumerated telemetry values a numeric id and readable description.
 */
package com.dalrevo.vsm.telemetry

interface TelemetryEnum {
    val id: Int
    val description: String
}
