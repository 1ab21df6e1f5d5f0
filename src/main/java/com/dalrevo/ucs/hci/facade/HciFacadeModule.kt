/*
 * Registers the facade as a Koin singleton, fed by a peer-address stream derived from connection
 * state and by the credential manager's active credentials.
 */
package com.dalrevo.ucs.hci.facade

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.map
import org.koin.core.module.Module
import org.koin.dsl.module
import ucs.vsm.sdk.ConnectionState
import ucs.vsm.sdk.UcsFacade

fun hciFacadeModule(): Module = module {
    single<IUcsHciFacade> {
        UcsHciFacade(
            // Address of the connected peer, or null while not connected
            get<UcsFacade>().connectionState
                .map { state ->
                    when (state) {
                        is ConnectionState.Connected -> state.peer.address.address
                        ConnectionState.NotConnected -> null
                    }
                }
                .buffer(1, BufferOverflow.DROP_OLDEST),
            activeCredentials = get<IUcsHciFacade.CredentialsManager>().activeCredentials
        )
    }
}
