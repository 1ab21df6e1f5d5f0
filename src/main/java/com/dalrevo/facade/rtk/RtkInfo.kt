/*
 * A snapshot of one RTK reading: base station and aircraft positions, heading, position deviation,
 * solution type, and satellite counts for both antennas and the base station.
 */
package com.dalrevo.facade.rtk

data class RtkInfo(
    val baseStationLocation: Location,
    val aircraftLocation: Location,
    val aircraftHeading: Double,
    val standardDeviation: StandardDeviation,
    val positioning: RtkPositioning,
    val antenna1SatelliteCount: StationSatelliteCount,
    val antenna2SatelliteCount: StationSatelliteCount,
    val baseStationSatelliteCount: StationSatelliteCount
)
