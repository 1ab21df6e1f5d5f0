package ucs.vsm.sdk

import kotlinx.coroutines.flow.Flow
import ucs.vsm.sdk.vsm.facade.ConnectionState as FacadeConnectionState

/**
 * The facade's connection states as the SDK's [ConnectionState]s, one for one.
 */
internal fun Flow<FacadeConnectionState>.connectionStateMapper(): Flow<ConnectionState> =
    ConnectionStateMappingFlow(this)
