/*
 * Wraps a distance in meters as an inline value. Outside this class, instances come only from the
 * companion's meters extensions on Double, Float and Int.
 */
package com.selsadex.spatial

/**
 * A length value.
 */
@JvmInline
public value class Length private constructor(public val meters: Double) {
  public operator fun plus(value: Length): Length = Length(meters + value.meters)
  public operator fun unaryMinus(): Length = Length(-meters)

  public companion object {
    public val Double.meters: Length
      get() = Length(this)

    public val Float.meters: Length
      get() = Length(toDouble())

    public val Int.meters: Length
      get() = Length(toDouble())
  }
}
