package com.selsadex.spatial

import com.selsadex.math.Angle

/**
 * A geographic position without height, as [Projection.inverse] returns it.
 */
public class LatLon(
  public val lat: Angle,
  public val lon: Angle,
)
