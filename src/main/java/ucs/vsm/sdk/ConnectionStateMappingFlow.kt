/*
 * Exposes a facade connection-state flow as an SDK connection-state flow by converting each value
 * through ConnectionStateCollector during collection.
 */
package ucs.vsm.sdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import ucs.vsm.sdk.vsm.facade.ConnectionState as FacadeConnectionState

internal class ConnectionStateMappingFlow(
    private val flow: Flow<FacadeConnectionState>,
) : Flow<ConnectionState> {

    override suspend fun collect(collector: FlowCollector<ConnectionState>) {
        flow.collect(ConnectionStateCollector(collector))
    }
}
