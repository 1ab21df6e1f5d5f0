package com.dalrevo.facade.vehicle

import com.dalrevo.facade.vehicle.route.Payload
import kotlinx.coroutines.flow.StateFlow

/**
 * A StateFlow always holds a value, so readers get the current payload immediately.
 */
interface PayloadLink {

    /**
     * StateFlow of the payload attached to the vehicle.
     */
    val payload: StateFlow<Payload?>
}
