package com.dalrevo.companion.offline.route

// Lets a plain click action be used where a suspend action is expected.
suspend fun routeListItemAdapter(action: () -> Unit) { action() }
