/*
 * Mirrors a collected RTH-enabled flag into the RthDisabled entry of the view model's warnings.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RthWarningCollector(private val model: UploadPanelViewModel) :
    FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // True removes the warning, false adds it, and null keeps the set unchanged.
        model._warnings.update { current ->
            when (value) {
                true -> current - UploadPanelViewModel.Warning.RthDisabled
                false -> current + UploadPanelViewModel.Warning.RthDisabled
                else -> current
            }
        }
    }
}
