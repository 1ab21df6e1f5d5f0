// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the result of an asynchronous call.
package com.mapbox.bindgen

/** Either a [value] or an [error]; the other side is null. */
class Expected<E, V> internal constructor(
    val error: E?,
    val value: V?,
)
