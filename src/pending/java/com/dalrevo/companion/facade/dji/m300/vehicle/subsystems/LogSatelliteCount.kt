package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

/**
 * Just logs the satellite count.
 */
private suspend fun logSatelliteCount(count: Int?) {
    // A null count is logged as the text "null".
    M300FlightController.logger.debug("satellite count $count")
}
