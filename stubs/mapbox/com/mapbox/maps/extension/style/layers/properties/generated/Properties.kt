// Stands in for the Mapbox Maps SDK (a map renderer, not served here): values of symbol layout properties.
package com.mapbox.maps.extension.style.layers.properties.generated

/** How an icon is sized to its text: [BOTH] stretches it around the text in width and height. */
enum class IconTextFit {
    BOTH,
}

/** What an icon's rotation is measured against: [MAP] turns it with the map's bearing. */
enum class IconRotationAlignment {
    MAP,
}
