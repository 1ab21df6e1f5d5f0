/*
 * Converts a facade.route Payload, imported as UcsPayload, into a vehicle.route Payload by handing
 * it to the controller's buildPayload.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.Payload
import com.dalrevo.facade.route.Payload as UcsPayload

private class UploadPayloadBuilder(
    private val controller: FlightController
) : (UcsPayload) -> Payload {

    override fun invoke(ucsPayload: UcsPayload): Payload {
        return controller.buildPayload(ucsPayload)
    }

}
