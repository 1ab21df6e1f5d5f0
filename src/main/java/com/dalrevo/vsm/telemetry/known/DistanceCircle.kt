/*
 * Holds a circle of UShort distances, one per degree, made either from exactly 360 mapped values
 * or empty.
 */
package com.dalrevo.vsm.telemetry.known

class DistanceCircle private constructor(val distances: UShortArray) {

    companion object {
        private const val CIRCLE_DEGREES = 360

        /**
         * require throws IllegalArgumentException unless there are 360 values; the transform of
         * the i-th value lands at index i.
         */
        fun <T> create(values: Iterable<T>, transform: (T) -> UShort): DistanceCircle {
            val count = values.count()
            require(count == CIRCLE_DEGREES) {
                "DistanceCircle must have exactly $CIRCLE_DEGREES values, but got $count"
            }

            val distances = UShortArray(count)
            var i = 0
            for (value in values) {
                distances[i] = transform(value)
                i++
            }
            return DistanceCircle(distances)
        }

        /**
         * Skips the count check, so the result has zero entries.
         */
        fun createEmpty(): DistanceCircle = DistanceCircle(UShortArray(0))
    }
}
