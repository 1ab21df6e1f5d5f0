package com.dalrevo.companion.widgets

import kotlinx.coroutines.flow.FlowCollector

// Requests focus on the widget of the emitted kind unless it is already shown in a compact container.
internal class FocusKindCollector(
	private val model: WidgetsViewModel,
) : FlowCollector<Widget.Kind> {

	override suspend fun emit(value: Widget.Kind) {
		val widgets = model._uiState.value.compactWidgetState
		// A kind with no compact widget is ignored, so no focus request is made.
		val widget = widgets.all.find { widget -> value == widget.kind }
			?: return
		val focused = widgets.primary == widget || widgets.secondary == widget
		if (focused) return
		// Focus is always requested in the primary container.
		model._focusRequest.value = WidgetsViewModel.WidgetFocusRequest(widget, CompactWidgetContainer.Primary)
	}
}
