/*
 * Base view model that resolves an RcLink through Koin and turns its listenAircraft stream into a
 * StateFlow, so subclasses can read the latest Aircraft, or null, through aircraft.
 */
package com.dalrevo.companion.ui.components

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import org.koin.java.KoinJavaComponent

abstract class CompanionViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The lazy delegate resolves on first access, which happens during construction because the
     * initializer of aircraft reads it.
     */
    private val rcLink: RcLink by KoinJavaComponent.inject(RcLink::class.java)
    /**
     * Eagerly starts collecting at construction and stops when viewModelScope is cleared; the
     * value stays null until the first emission.
     */
    protected val aircraft: StateFlow<Aircraft?> = rcLink.listenAircraft()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
