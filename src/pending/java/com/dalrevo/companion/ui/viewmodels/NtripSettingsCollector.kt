/*
 * Loads each stored NTRIP settings emission into the UI state's ntripUserInput, copying the URL,
 * port, login, password and mount point field by field.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.companion.datastore.Settings
import com.dalrevo.companion.ui.state.NtripUserInput

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class NtripSettingsCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Settings.Ntrip> {

    override suspend fun emit(value: Settings.Ntrip) {
        viewModel._uiState.update {
            // A new NtripUserInput replaces the old one entirely, so whatever it held before is
            // overwritten on every emission.
            it.copy(
                ntripUserInput = NtripUserInput(
                    ntripUrl = value.url,
                    ntripUrlPort = value.port,
                    ntripLogin = value.login,
                    ntripPassword = value.password,
                    ntripMountPoint = value.mountPoint,
                )
            )
        }
    }
}
