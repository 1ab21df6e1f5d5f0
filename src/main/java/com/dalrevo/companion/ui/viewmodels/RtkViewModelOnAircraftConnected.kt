/*
 * Suspends while feeding the aircraft's RTK flow to a collector bound to this view model.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.vehicle.Aircraft

internal suspend fun RtkViewModel.collectAircraftRtk(aircraft: Aircraft) {
    aircraft.rtk.collect(RtkViewModelOnAircraftConnectedCollector(this))
}
