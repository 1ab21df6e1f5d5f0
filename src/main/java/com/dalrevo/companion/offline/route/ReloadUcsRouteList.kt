package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Mission

// Reloads the UgCS route list.
internal suspend fun reloadUcsRouteList(model: RouteListViewModel, mission: Mission) {
    // Same call as loadUcsRouteList; the selected mission stays as it is.
    model.loadList(Source.Ucs, mission)
}
