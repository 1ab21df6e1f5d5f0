/*
 * Cold flow that, on each collect, runs the source through a new ObstacleBrakingCollector, so
 * subscribers receive only the braking distance field's values.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObstacleBrakingFlow(
	private val source: Flow<TelemetryValue<*>>,
	private val fc: Subsystem,
) : Flow<TelemetryValue<*>> {
	override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
		source.collect(ObstacleBrakingCollector(collector, fc))
	}
}
