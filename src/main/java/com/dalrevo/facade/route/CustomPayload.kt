/*
 * Serializable record of optics and imaging figures: focal length, sensor size, image resolution
 * and minimum shot interval.
 */
package com.dalrevo.facade.route

import kotlinx.serialization.Serializable

@Serializable
data class CustomPayload(
    val name: String,
    val focalLength: Double,
    val sensorWidth: Double,
    val sensorHeight: Double,
    val imageWidth: Int,
    val imageHeight: Int,
    val minShootInterval: Double
)
