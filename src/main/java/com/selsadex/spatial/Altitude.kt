package com.selsadex.spatial

/**
 * Represents altitude linked to a reference system.
 */
public class Altitude(public val value: Length, public val relativeTo: ReferenceSystem) {
  public fun relativeTo(ref: ReferenceSystem): Length = when {
    this.relativeTo == ReferenceSystem.Wgs84 -> value
    this.relativeTo is ReferenceSystem.Origin -> (value + this.relativeTo.altitude.value)
    else -> TODO()
  }

  /**
   * The offset is added to the raw value and the reference system is kept.
   */
  public operator fun plus(offset: Length): Altitude = (value + offset).relativeTo(relativeTo)
}
