/*
 * Holds a point's latitude, longitude and altitude; each coordinate defaults to zero.
 */
package com.dalrevo.facade.rtk

data class Location(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val altitude: Double = 0.0
)
