/*
 * Emits one null into the given Float? collector, just as altitudeNullEmitter does.
 */
package com.dalrevo.companion.ui.screen.common

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun altitudeNullEmitterSecond(value: FlowCollector<Float?>) {
    value.emit(null)
}
