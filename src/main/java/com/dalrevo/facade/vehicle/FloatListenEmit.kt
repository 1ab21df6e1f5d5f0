package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

/** Emits null as the initial float value. */
suspend fun FlowCollector<Float?>.listenFloatEmit() {
    // Null marks that no float value is known yet; downstream must accept it.
    emit(null)
}
