/*
 * Returns the controller's connection-state flow as is; nothing is collected or subscribed here.
 */
package com.dalrevo.facade.vehicle.skyhub

import kotlinx.coroutines.flow.Flow

internal object ConnectionStateSelector : suspend (PayloadController) -> Flow<Skyhub.ConnectionState> {
    override suspend fun invoke(controller: PayloadController): Flow<Skyhub.ConnectionState> =
            controller.connectionState
}
