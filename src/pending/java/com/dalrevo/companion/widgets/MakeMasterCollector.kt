/*
 * Passes every emitted widget kind to the view model's makeMaster, in emission order.
 */
package com.dalrevo.companion.widgets

import kotlinx.coroutines.flow.FlowCollector

internal class MakeMasterCollector(
	private val model: WidgetsViewModel,
) : FlowCollector<Widget.Kind> {

	override suspend fun emit(value: Widget.Kind) {
		model.makeMaster(value)
	}
}
