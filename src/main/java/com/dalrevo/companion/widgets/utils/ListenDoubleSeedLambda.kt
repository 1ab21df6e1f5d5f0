/*
 * Returns a collector block whose only action is emitting one null Double.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

private fun ListenDoubleSeedLambda(): suspend FlowCollector<Double?>.() -> Unit = {
    emit(null)
}
