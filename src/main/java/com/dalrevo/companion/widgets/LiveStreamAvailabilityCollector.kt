/*
 * Keeps the live stream widget in step with its availability. A true value adds the widget and
 * asks for it to be focused in the primary compact container, and a false value removes it.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.stream.LiveStreamWidget
import kotlinx.coroutines.flow.FlowCollector

class LiveStreamAvailabilityCollector(
    private val model: WidgetsViewModel,
    private val liveStreamWidget: LiveStreamWidget
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            // Adding comes before the focus request, so the request names a widget the model
            // already holds; every true value sends the request again.
            model.add(liveStreamWidget)

            // Bring the live stream into the primary container
            model._focusRequest.value = WidgetsViewModel.WidgetFocusRequest(
                liveStreamWidget,
                CompactWidgetContainer.Primary
            )
        } else {
            model.remove(liveStreamWidget)
        }
    }
}
