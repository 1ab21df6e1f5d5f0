package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Mission

// Loads the UgCS route list.
internal suspend fun loadUcsRouteList(model: RouteListViewModel, mission: Mission) {
    // The source is fixed to Ucs; only the mission varies.
    model.loadList(Source.Ucs, mission)
}
