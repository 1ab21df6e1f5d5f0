/*
 * Keeps which source the mission and route library reads from, starting with UCS when the facade
 * is connected and local storage otherwise. The UI can then switch sources through changeSource.
 */
package com.dalrevo.companion.offline.route

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.java.KoinJavaComponent.inject
import ucs.vsm.sdk.ConnectionState
import ucs.vsm.sdk.UcsFacade

class MissionRouteLibraryViewModel : ViewModel() {

    private val ucsFacade: UcsFacade by inject(UcsFacade::class.java)

    data class SelectorState(val source: Source)

    private val _uiState: MutableStateFlow<SelectorState>
    val uiState: StateFlow<SelectorState>

    init {
        // The connection state is read once, when the ViewModel is built, so later connects or
        // disconnects don't change the source.
        val source =
            when (ucsFacade.connectionState.value) {
                is ConnectionState.Connected ->
                    Source.Ucs

                ConnectionState.NotConnected ->
                    Source.LocalStorage
            }
        _uiState = MutableStateFlow(SelectorState(source))
        uiState = _uiState.asStateFlow()
    }

    fun changeSource(source: Source) {
        // update replaces the state atomically, keeping any other fields added to SelectorState
        // later.
        _uiState.update { current -> current.copy(source = source) }
    }
}
