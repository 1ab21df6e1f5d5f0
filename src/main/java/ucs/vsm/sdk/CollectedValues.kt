/*
 * Holds one combined snapshot of vehicles, connection state and trigger flag.
 */
package ucs.vsm.sdk

import ucs.vsm.sdk.vsm.facade.ConnectionState

internal class CollectedValues(
    val vehicles: Set<Vehicle>,
    val connection: ConnectionState,
    val trigger: Boolean,
)
