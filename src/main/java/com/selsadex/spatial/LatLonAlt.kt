package com.selsadex.spatial

import com.selsadex.math.Angle

/**
 * A point on Earth.
 */
public class LatLonAlt(
  public val lat: Angle,
  public val lon: Angle,
  public val alt: Altitude,
)
