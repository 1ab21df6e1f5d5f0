/*
 * Returns a flow-builder block that emits a single null and completes.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.FlowCollector

private fun longitudeEmptyBlock(): suspend FlowCollector<Double?>.() -> Unit { return { emit(null) } }
