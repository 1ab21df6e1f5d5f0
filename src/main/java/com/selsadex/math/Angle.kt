/*
 * Wraps radians in an inline value class that can only be built through the companion's degree and
 * radian extension properties on Double, Float and Int.
 */
package com.selsadex.math

import java.text.DecimalFormat

@JvmInline
value class Angle private constructor(val radians: Double) {
    operator fun plus(a:Angle) = Angle(radians + a.radians)
    operator fun minus(a:Angle) = Angle(radians - a.radians)
    fun asDegrees() = Math.toDegrees(radians)
    /**
     * Uses up to two fraction digits plus a degree sign, so pi/2 radians prints 90°.
     */
    override fun toString() = DecimalFormat("0.##\u00b0").format(asDegrees())
    operator fun unaryMinus() = Angle(radians*-1)
    operator fun compareTo(a:Angle) = radians.compareTo(a.radians)


    /**
     * The extensions live in the companion, so callers must import them before writing 90.degrees.
     */
    companion object{
        val Double.degrees get() = Angle(Math.toRadians(this))
        val Float.degrees get() = Angle(Math.toRadians(this.toDouble()))
        val Int.degrees get() = Angle(Math.toRadians(this.toDouble()))

        val Double.radians get() = Angle(this)
        val Float.radians get() = Angle(this.toDouble())
        val Int.radians get() = Angle(this.toDouble())
    }
}
