/*
 * Standard deviation of a position on each axis; every value defaults to zero.
 */
package com.dalrevo.facade.rtk

data class StandardDeviation(
    val latitudeDeviation: Double = 0.0,
    val longitudeDeviation: Double = 0.0,
    val altitudeDeviation: Double = 0.0
)
