/*
 * Wraps an upstream telemetry flow so that collecting it yields only the upward obstacle avoidance
 * warning distance values, filtered by UpwardWarningFieldCollector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UpwardWarningFieldFlow(
	private val upstream: Flow<TelemetryValue<*>>,
	private val subsystem: Subsystem

) : Flow<TelemetryValue<*>> {

	override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
		// Each collect call builds a new filtering wrapper and starts a new collection of the
		// upstream.
		upstream.collect(UpwardWarningFieldCollector(collector, subsystem))
	}
}
