// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the SDK-wide options.
package com.mapbox.common

/** Options shared by every map. The stand-in keeps the token; it fetches nothing with it. */
object MapboxOptions {
    var accessToken: String = ""
}
