package com.dalrevo.companion.widgets

import com.dalrevo.skyhub.data.ScalarSensor

import kotlinx.coroutines.flow.FlowCollector

// Passes on only sensors that have no widget registered yet.
internal class SensorFilterCollector(
	private val collector: FlowCollector<ScalarSensor>,
	private val model: WidgetsViewModel,
) : FlowCollector<ScalarSensor> {

	override suspend fun emit(value: ScalarSensor) {
		// Registration is checked at each emission, so sensors registered earlier in the stream
		// are dropped.
		if (model.isNotRegistered(value)) {
			collector.emit(value)
		}
	}
}
