/*
 * Click handler for the rcLocation point annotation; it always returns false.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.PointAnnotation

val rcLocationPointOnClick: (PointAnnotation) -> Boolean = { false }
