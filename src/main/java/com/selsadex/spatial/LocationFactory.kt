package com.selsadex.spatial

import com.selsadex.math.Angle

/**
 * Construct [T] at a geographic location.
 */
public fun interface LocationFactory<T> {
  /**
   * fromEcEf calls this once per conversion to build its result.
   */
  public fun create(
    lat: Angle,
    lon: Angle,
    alt: Altitude,
  ): T
}
