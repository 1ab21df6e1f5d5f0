/*
 * Sealed failure kinds returned by route validators, each carrying a message string.
 */
package com.dalrevo.facade.vehicle.route.validation

sealed class ValidationErrorType(val message: String) {
    class MaxDistanceLimitExceeded(m: String) : ValidationErrorType(m)
    class MaxHeightLimitExceeded(m: String) : ValidationErrorType(m)
}
