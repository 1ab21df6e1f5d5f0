// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the handle of a subscription or request.
package com.mapbox.common

/** Handle returned by subscriptions and asynchronous requests; [cancel] ends it. */
fun interface Cancelable {
    fun cancel()
}
