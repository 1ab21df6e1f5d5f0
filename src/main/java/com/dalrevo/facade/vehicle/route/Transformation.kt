/*
 * Declares a serializable sealed base whose subclasses turn an argument of any type into a
 * nullable result.
 */
package com.dalrevo.facade.vehicle.route

import kotlinx.serialization.Serializable

@Serializable
sealed class Transformation {
    abstract class WpIndexTransformation : Transformation() {
        abstract override fun <T, R> transform(argument: T): R?
    }

    abstract fun <T, R> transform(argument: T): R?
}
