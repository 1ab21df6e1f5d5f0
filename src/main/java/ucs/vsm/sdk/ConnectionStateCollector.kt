/*
 * Converts each facade connection state to the SDK connection state and forwards it downstream.
 */
package ucs.vsm.sdk

import kotlinx.coroutines.flow.FlowCollector

import ucs.vsm.sdk.vsm.facade.ConnectionState as FacadeConnectionState

// Maps the facade's connection states to the SDK's connection states.
internal class ConnectionStateCollector(
    private val collector: FlowCollector<ConnectionState>
) : FlowCollector<FacadeConnectionState> {

    override suspend fun emit(value: FacadeConnectionState) {
        val state = when(value) {
            FacadeConnectionState.NotConnected -> ConnectionState.NotConnected
            is FacadeConnectionState.Connected -> ConnectionState.Connected(value.ucs.remotePeer) {
                closeConnection(value)
            }
        }

        collector.emit(state)
    }
}
