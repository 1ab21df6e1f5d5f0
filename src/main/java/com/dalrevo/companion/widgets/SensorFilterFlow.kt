/*
 * Filters a sensor flow lazily: collecting it runs the source through SensorFilterCollector, which
 * drops sensors the view model has already registered.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.skyhub.data.ScalarSensor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SensorFilterFlow(
	private val flow: Flow<ScalarSensor>,
	private val model: WidgetsViewModel,
) : Flow<ScalarSensor> {

	override suspend fun collect(collector: FlowCollector<ScalarSensor>) {
		flow.collect(SensorFilterCollector(collector, model))
	}
}
