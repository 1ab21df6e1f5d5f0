package com.selsadex.spatial

/**
 * A point (or direction) on a plane, e.g. a map projection's output in projected meters.
 */
public data class Cartesian2D(
  public val x: Double,
  public val y: Double,
)
