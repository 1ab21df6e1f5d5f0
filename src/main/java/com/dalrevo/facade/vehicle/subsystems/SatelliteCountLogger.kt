/*
 * Logs a satellite count, which may be null, at debug level through FlightController's shared
 * logger.
 */
package com.dalrevo.facade.vehicle.subsystems

internal class SatelliteCountLogger : suspend (Int?) -> Unit {
    override suspend fun invoke(count: Int?) {
        FlightController.logger.debug("Satellite count (rtk or gps): {}", count)
    }
}
