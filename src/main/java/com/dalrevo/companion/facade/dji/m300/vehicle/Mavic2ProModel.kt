/*
 * Mavic 2 Pro variant of Mavic2Model that overrides only its platform value and display name,
 * passing settings and state on unchanged.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.persist_state.AircraftState
import ucs.vsm.sdk.model.VehiclePlatform

class Mavic2ProModel(
    appSettings: AppSettings,
    aircraftState: AircraftState
) : Mavic2Model(appSettings, aircraftState) {

    override val ucsPlatform = VehiclePlatform.DjiMavic2Zoom

    override val name = "Mavic 2 Pro"
}
