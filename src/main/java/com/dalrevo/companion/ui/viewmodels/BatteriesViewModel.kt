package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.Application
import com.dalrevo.facade.vehicle.BatterySet
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Starts collecting on first subscriber and keeps running until the view model is cleared.
 */
class BatteriesViewModel : ViewModel() {
    // Batteries of the aircraft bound to the current remote controller; null while none is connected
    val batteries = Application.rcLink.rc.flatMapLatest { rc ->
        rc?.aircraft?.map {
            // A connected controller without aircraft also yields null.
            it?.batteries
        } ?: flow { emit(null) }
    }.stateIn(viewModelScope, SharingStarted.Lazily, null)
}
