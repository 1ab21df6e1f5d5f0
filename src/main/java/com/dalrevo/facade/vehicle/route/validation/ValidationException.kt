/*
 * Exception for validation failures; @JvmOverloads lets Java callers omit the cause.
 */
package com.dalrevo.facade.vehicle.route.validation

class ValidationException @JvmOverloads constructor(
    m: String?,
    cause: Throwable? = null
) : Exception(m, cause)
