/*
 * Returns a collector block whose only action is emitting one null Boolean.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

private fun ListenBooleanSeedLambda(): suspend FlowCollector<Boolean?>.() -> Unit = {
    emit(null)
}
