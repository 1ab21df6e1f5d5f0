/*
 * Passes the controller's incoming Skyhub-to-VSM message flow through unchanged. Nothing here
 * actually suspends.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage

import kotlinx.coroutines.flow.Flow

internal suspend fun sensorDataHandler(controller: PayloadController): Flow<SkyhubToVsmMessage> =
    controller.incomingMessages
