package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Mission

// Loads the route list of the given source for the panel.
internal suspend fun loadRouteListForPanel(model: RouteListViewModel, source: Source, mission: Mission) {
    // Unlike loadUcsRouteList, the source is chosen by the caller.
    model.loadList(source, mission)
}
