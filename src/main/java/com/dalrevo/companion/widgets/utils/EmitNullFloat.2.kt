package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * The Float? receiver gives this plain null a type, so it only applies to Float? collectors.
 */
internal suspend fun FlowCollector<Float?>.emitNullFloat() = emit(null)
