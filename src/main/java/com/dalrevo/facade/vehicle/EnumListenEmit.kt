package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

/** Emits null as the initial enum value. */
suspend fun <T : Enum<T>> FlowCollector<T?>.listenEnumEmit() {
    // Null marks that no enum value is known yet; downstream must accept it.
    emit(null)
}
