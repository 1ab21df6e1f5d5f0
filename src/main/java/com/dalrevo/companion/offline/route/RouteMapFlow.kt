/*
 * Adapts a stream of opened routes into a stream of their routes, with one output for each
 * upstream emission.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Route

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RouteMapFlow(val flow: Flow<OpenedRoute>) : Flow<Route?> {
    override suspend fun collect(collector: FlowCollector<Route?>) {
        flow.collect(RouteMapCollector(collector))
    }
}
