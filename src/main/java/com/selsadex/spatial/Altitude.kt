/*
 * Pairs a height with the reference it is measured from, and converts between references by going
 * through WGS84 height.
 */
package com.selsadex.spatial

/**
 * Represents altitude linked to a reference system.
 */
public class Altitude(public val value: Length, public val relativeTo: ReferenceSystem) {
  public fun relativeTo(ref: ReferenceSystem): Length = when {
    ref == this.relativeTo -> value
    // For example, 10 m above an origin at 100 m WGS84, asked relative to an origin at 50 m WGS84,
    // gives 110 - 50 = 60 m.
    ref is ReferenceSystem.Origin -> relativeTo(ReferenceSystem.Wgs84) + -ref.altitude.relativeTo(ReferenceSystem.Wgs84)
    this.relativeTo == ReferenceSystem.Wgs84 -> value
    this.relativeTo is ReferenceSystem.Origin -> (value + this.relativeTo.altitude.relativeTo(ReferenceSystem.Wgs84))
    else -> TODO()
  }

  public operator fun plus(offset: Length): Altitude = (value + offset).relativeTo(relativeTo)
}
