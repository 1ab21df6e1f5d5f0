/*
 * Extension that makes a nullable-float flow collector emit one null.
 */
package com.dalrevo.companion.widgets.obstacle

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Float?>.emitNullFloat() {
    emit(null)
}
