/*
 * Wraps a sensor flow as a flow of widgets: each collection runs the source through
 * ScalarSensorWidgetCollector, so mapping happens lazily per collector.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.sensors.ScalarSensorWidget
import com.dalrevo.skyhub.data.ScalarSensor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ScalarSensorWidgetFlow(
	private val flow: Flow<ScalarSensor>,
) : Flow<ScalarSensorWidget> {

	override suspend fun collect(collector: FlowCollector<ScalarSensorWidget>) {
		flow.collect(ScalarSensorWidgetCollector(collector))
	}
}
