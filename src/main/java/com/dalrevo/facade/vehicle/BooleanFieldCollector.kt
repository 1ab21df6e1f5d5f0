package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the telemetry values whose field is the boolean field
 * picked from [subsystem] by [selector].
 */
class BooleanFieldCollector<T>(
    private val downstream: FlowCollector<T>,
    private val subsystem: Subsystem,
    private val selector: Subsystem.() -> TelemetryField.BooleanField
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T is not checked, so anything other than a TelemetryValue fails here with
        // ClassCastException and ends the collection.
        val field = (value as TelemetryValue<*>).field
        // The selector runs again on every emit, and fields are compared with equals.
        if (field == subsystem.selector()) {
            downstream.emit(value)
        }
    }
}
