/*
 * Unwraps each opened route into its route value and forwards it unchanged to the downstream
 * collector.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Route

import kotlinx.coroutines.flow.FlowCollector

class RouteMapCollector(val collector: FlowCollector<Route?>) : FlowCollector<OpenedRoute> {
    override suspend fun emit(route: OpenedRoute) {
        collector.emit(route.route)
    }
}
