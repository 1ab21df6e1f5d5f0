/*
 * Wraps a string flow so that each collection wraps the downstream collector in a
 * TransformingCollector before collecting the upstream flow.
 */
package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnsafeTransformFlow(private val unsafeTransform: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        unsafeTransform.collect(TransformingCollector(collector))
    }
}
