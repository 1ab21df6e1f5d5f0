package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Mission

// Loads the route list of the given source when a panel item is used.
internal suspend fun loadRouteListFromPanelItem(model: RouteListViewModel, source: Source, mission: Mission) {
    // Same call as loadRouteListForPanel; the caller picks the source.
    model.loadList(source, mission)
}
