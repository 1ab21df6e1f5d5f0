package com.dalrevo.vsm.telemetry

import kotlinx.coroutines.flow.Flow

/**
 * Composed telemetry field.
 */
interface FieldComposition<T> {
    /**
     * Flow supplying this composed field's values; the interface adds no other contract.
     */
    val input: Flow<T>
}
