/*
 * Maps the GPS signal level and an RTK fix flag to a GpsFixType, with a confirmed RTK fix taking
 * precedence over the level.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.vsm.telemetry.known.GpsFixType

import dji.common.flightcontroller.GPSSignalLevel

private suspend fun gpsFixType(
    level: GPSSignalLevel?,
    rtkFixed: Boolean?
): GpsFixType {

    // Only an explicit true counts here; null or false falls through to the signal level.
    if (rtkFixed == true)
        return GpsFixType.RtkFixed

    return when (level) {
        GPSSignalLevel.LEVEL_10 -> GpsFixType.RtkFixed

        GPSSignalLevel.LEVEL_9,
        GPSSignalLevel.LEVEL_8,
        GPSSignalLevel.LEVEL_7,
        GPSSignalLevel.LEVEL_6,
        GPSSignalLevel.LEVEL_5,
        GPSSignalLevel.LEVEL_4 -> GpsFixType.Type3D

        GPSSignalLevel.LEVEL_3,
        GPSSignalLevel.LEVEL_2,
        GPSSignalLevel.LEVEL_1 -> GpsFixType.Type2D

        // Level 0, a null level and any level not listed above all give None.
        GPSSignalLevel.LEVEL_0 -> GpsFixType.None

        else -> GpsFixType.None
    }
}
