/*
 * Passes the payload controller's incoming Skyhub-to-VSM message flow through unchanged.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage
import kotlinx.coroutines.flow.Flow

internal fun textMessagesHandler(payloadController: PayloadController): Flow<SkyhubToVsmMessage> =
    payloadController.incomingMessages
