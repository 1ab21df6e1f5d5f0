/*
 * Reacts to Skyhub connection states by adding a SkyhubWidget when a Connected state arrives.
 * NotConnected changes nothing, so the widget is never removed here.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.skyhub.SkyhubWidget
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import kotlinx.coroutines.flow.FlowCollector

class SkyhubStateCollector(
    private val model: WidgetsViewModel
) : FlowCollector<Skyhub.ConnectionState> {

    override suspend fun emit(value: Skyhub.ConnectionState) {
        when (value) {
            is Skyhub.ConnectionState.NotConnected -> {}
            is Skyhub.ConnectionState.Connected -> {
                // Add the Skyhub widget only once
                val hasSkyhubWidget = model._uiState.value.compactWidgetState.all
                    .any { it is SkyhubWidget }
                // The check reads the current compact widget list, so repeated Connected values,
                // such as after a reconnect, leave one widget instead of adding a second.
                if (!hasSkyhubWidget) {
                    model.add(SkyhubWidget())
                }
            }
        }
    }
}
