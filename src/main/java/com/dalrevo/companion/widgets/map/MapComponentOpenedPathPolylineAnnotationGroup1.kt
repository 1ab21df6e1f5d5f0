/*
 * Click handler for opened-path polyline annotations; it always returns false.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation

val openedPathPolylineGroupOnClick: (PolylineAnnotation) -> Boolean = { false }
