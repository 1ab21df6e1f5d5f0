package com.dalrevo.companion.offline.route

// Only the opened route is kept; the start-from selection just triggers re-evaluation.
fun isTtfRoute(it: Pair<UploadPanelViewModel.StartFromOption, String>, route: OpenedRoute?): OpenedRoute? {
    // The route comes back unchanged, so null stays null.
    return route
}
