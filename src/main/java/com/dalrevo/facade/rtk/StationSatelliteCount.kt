/*
 * Mutable counts of satellites per constellation for one receiver.
 */
package com.dalrevo.facade.rtk

data class StationSatelliteCount(
    var gps: Int = 0,
    var beidou: Int = 0,
    var glonass: Int = 0,
    var galileo: Int = 0,
    var qzss: Int = 0
) {
  /**
   * Sums all five constellations; for example, 8 GPS and 6 BeiDou with the rest zero gives 14.
   */
  fun getAllSatellites() = gps + beidou + glonass + galileo + qzss
}
