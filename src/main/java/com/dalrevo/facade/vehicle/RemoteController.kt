/*
 * Exposes the current aircraft and device state as state flows, and can be closed.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.StateFlow

interface RemoteController : AutoCloseable {
    val aircraft: StateFlow<Aircraft?>
    val deviceState: StateFlow<DeviceState>
}
