/*
 * Adds every widget a flow emits to the view model, one call per emission.
 */
package com.dalrevo.companion.widgets

import kotlinx.coroutines.flow.FlowCollector

internal class AddWidgetCollector(
	private val model: WidgetsViewModel,
) : FlowCollector<Widget> {

	override suspend fun emit(value: Widget) {
		model.add(value)
	}
}
