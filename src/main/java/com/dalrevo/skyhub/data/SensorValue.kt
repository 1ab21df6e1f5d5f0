/*
 * Immutable sensor reading pairing a float value with its quality.
 */
package com.dalrevo.skyhub.data

class SensorValue(
    val quality: Quality,
    val value: Float
) {
    enum class Quality { Good, OutOfRange, SensorError }
}
