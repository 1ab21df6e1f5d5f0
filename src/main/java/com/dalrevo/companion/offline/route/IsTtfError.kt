package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector

// Upstream errors are ignored.
fun isTtfError(collector: FlowCollector<Boolean?>, it: Throwable) {
}
