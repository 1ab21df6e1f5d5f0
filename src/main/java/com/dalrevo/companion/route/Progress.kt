/*
 * Wraps a Float fraction whose construction is refused outside 0.0..1.0.
 */
package com.dalrevo.companion.route

import kotlinx.serialization.Serializable
import kotlin.ranges.ClosedFloatingPointRange

@Serializable
@JvmInline
value class Progress(val value: Float) {
	init {
		require(value in range) {
			"Progress should be [0.0, 1.0] but was $value."
		}
	}

	/**
	 * The sum is capped at 1, so 0.8 + 0.5 gives 1.0. There is no lower cap, so a sum below 0
	 * fails the init check.
	 */
	operator fun plus(other: Float): Progress = Progress((value + other).coerceAtMost(1F))

	operator fun compareTo(other: Float): Int = value.compareTo(other)

	override fun toString(): String = value.toString()

	/**
	 * Anything from 0.99 up to 1.0 counts as done.
	 */
	val isCompleted get() = value >= 0.99f && value <= 1f

	companion object {
		val range: ClosedFloatingPointRange<Double> = 0.0..1.0
	}
}
