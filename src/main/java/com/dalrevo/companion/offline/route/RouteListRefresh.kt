package com.dalrevo.companion.offline.route

// Runs the refresh action of the route list.
internal suspend fun routeListRefresh(onRefresh: suspend () -> Unit) {
    // Suspends until the refresh action finishes, so the caller can await it.
    onRefresh()
}
