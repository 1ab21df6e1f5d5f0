/*
 * Inline serializable wrapper for an Int in 192..223; construction with any other value, such as
 * 191 or 224, throws IllegalArgumentException.
 */
package com.dalrevo.skyhub

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class CustomSensorCode(val value: Int) {
    init {
        require(value in range) {
            "The code of custom sensor must be in range $range."
        }
    }

    override fun toString() = value.toString()

    companion object {
        val range = 192..223
    }
}
