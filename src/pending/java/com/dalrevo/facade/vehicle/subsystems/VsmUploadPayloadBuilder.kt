/*
 * Converts the MissionAction payload-info receiver into a vehicle.route Payload. As a function
 * type with receiver, invoke takes that receiver as its parameter and passes it to buildPayload.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.Payload

import ucs.vsm.sdk.commands.MissionAction

private class VsmUploadPayloadBuilder(
    private val controller: FlightController
) : MissionAction.DjiPayloadInfo.() -> Payload {

    override fun invoke(djiPayloadInfo: MissionAction.DjiPayloadInfo): Payload {
        return controller.buildPayload(djiPayloadInfo)
    }

}
