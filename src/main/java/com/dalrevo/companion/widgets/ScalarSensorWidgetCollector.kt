/*
 * Maps each emitted scalar sensor to a widget built from its type and hands it downstream, one
 * widget per sensor.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.sensors.ScalarSensorWidget
import com.dalrevo.companion.widgets.sensors.scalarSensorWidget
import com.dalrevo.skyhub.data.ScalarSensor

import kotlinx.coroutines.flow.FlowCollector

internal class ScalarSensorWidgetCollector(
	private val collector: FlowCollector<ScalarSensorWidget>,
) : FlowCollector<ScalarSensor> {

	override suspend fun emit(value: ScalarSensor) {
		// Suspends until the downstream collector has taken the widget.
		collector.emit(scalarSensorWidget(value.type))
	}
}
