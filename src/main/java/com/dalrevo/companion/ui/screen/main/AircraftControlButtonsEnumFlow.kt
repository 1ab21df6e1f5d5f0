/*
 * Exposes an untyped telemetry flow as a Flow of nullable ControlMode. Collecting it collects the
 * source through AircraftControlButtonsEnumCollector.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.known.ControlMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AircraftControlButtonsEnumFlow(
    private val source: Flow<Any>,
) : Flow<ControlMode?> {

    override suspend fun collect(collector: FlowCollector<ControlMode?>) {
        source.collect(
            AircraftControlButtonsEnumCollector(
                collector,
            ),
        )
    }
}
