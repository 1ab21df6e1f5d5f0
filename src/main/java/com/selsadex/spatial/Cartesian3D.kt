package com.selsadex.spatial

/**
 * A point in space, e.g. Earth-Centered Earth-Fixed coordinates in meters.
 */
public data class Cartesian3D(
  public val x: Double,
  public val y: Double,
  public val z: Double,
)
