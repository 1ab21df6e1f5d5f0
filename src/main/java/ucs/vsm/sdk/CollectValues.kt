package ucs.vsm.sdk

import ucs.vsm.sdk.vsm.facade.ConnectionState

/**
 * Collects values of vehicles, connection and trigger into a [CollectedValues] object.
 */
internal val collectValues: suspend (Set<Vehicle>, ConnectionState, Boolean) -> CollectedValues =
    { vehicles, connection, trigger ->
        CollectedValues(vehicles, connection, trigger)
    }
