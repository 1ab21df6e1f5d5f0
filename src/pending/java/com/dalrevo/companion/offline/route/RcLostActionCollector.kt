/*
 * Collects RC lost actions, storing each converted value as rcLostAction in the view model's UI
 * state.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.route.FailsafeAction

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RcLostActionCollector(private val model: UploadPanelViewModel) :
    FlowCollector<FailsafeAction?> {
    override suspend fun emit(action: FailsafeAction?) {
        // Atomic update keeps other state fields intact.
        model._uiState.update { state ->
            state.copy(rcLostAction = model.toRcLostAction(action))
        }
    }
}
