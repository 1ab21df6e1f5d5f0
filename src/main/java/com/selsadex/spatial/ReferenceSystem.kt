package com.selsadex.spatial

/**
 * Specifies height reference system to link to.
 */
public sealed class ReferenceSystem {
  /**
   * Height measured from another altitude. Altitude.relativeTo adds that altitude's value to reach
   * WGS84.
   */
  public data class Origin(public val altitude: Altitude) : ReferenceSystem()

  /**
   * WGS84 coordinate system.
   */
  public data object Wgs84 : ReferenceSystem() {
    /**
     * First eccentricity squared.
     */
    public const val ECCENTRICITY_SQUARED: Double = 0.0066943799901413165

    /**
     * Equatorial radius in meters.
     */
    public const val EQUATORIAL_RADIUS: Double = 6378137.0

    public const val FLATTENING: Double = 1.0 / 298.257223563
  }
}
