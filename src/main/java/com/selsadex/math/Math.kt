package com.selsadex.math

inline fun cos( a: Angle) = Math.cos(a.radians)
inline fun sin( a: Angle) = Math.sin(a.radians)
inline fun tan( a: Angle) = Math.tan(a.radians)

/**
 * Each axis is blended separately: x 2 and 6 at factor 0.25 gives 2*0.75 + 6*0.25 = 3.
 */
fun <T> linearInterpolation(
    p1: T, // first point
    p2: T, // second point
    xSelector: T.() -> Double, // selects the X value of the point
    ySelector: T.() -> Double, // selects the Y value of the point
    zSelector: T.() -> Double, // selects the Z value of the point
    factor: Float, // how much to interpolate: 0.0f means p1, 1.0f means p2, 0.5f means p1.average(p2)
    builder: (Double,Double,Double) -> T // how to build a new point from the interpolated x,y,z
):T
{
    // Both ends are allowed, and values outside them are rejected. A NaN factor also fails here,
    // since every comparison with NaN is false.
    require( 0f <= factor && factor <= 1f) { "factor must be in range 0.0 .. 1.0, but received $factor" }
    return builder(
        p1.xSelector() * (1 - factor) + p2.xSelector() * factor,
        p1.ySelector() * (1 - factor) + p2.ySelector() * factor,
        p1.zSelector() * (1 - factor) + p2.zSelector() * factor,
    )
}

/**
 * Two-axis form of the function above, with the same factor rule.
 */
fun <T> linearInterpolation(
    p1: T, // first point
    p2: T, // second point
    xSelector: T.() -> Double, // selects the X value of the point
    ySelector: T.() -> Double, // selects the Y value of the point
    factor: Float, // how much to interpolate: 0.0f means p1, 1.0f means p2, 0.5f means p1.average(p2)
    builder: (Double,Double) -> T // how to build a new point from the interpolated x,y
):T {
    require(0f <= factor && factor <= 1f) { "factor must be in range 0.0 .. 1.0, but received $factor" }
    return builder(
        p1.xSelector() * (1 - factor) + p2.xSelector() * factor,
        p1.ySelector() * (1 - factor) + p2.ySelector() * factor,
    )
}
