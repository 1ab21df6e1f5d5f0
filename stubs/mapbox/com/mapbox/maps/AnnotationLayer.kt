// Stands in for the Mapbox Maps SDK (a map renderer, not served here): a layer of annotations on the map.
package com.mapbox.maps

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import com.mapbox.geojson.Feature
import com.mapbox.maps.plugin.annotation.AnnotationConfig

/**
 * The annotations of one group, as the map draws them, answers taps on them and finds them for
 * rendered-feature queries. Later annotations lie over earlier ones.
 */
internal abstract class AnnotationLayer<A : Any>(val config: AnnotationConfig) {

    var annotations: List<A> by mutableStateOf(emptyList())

    var onClick: (A) -> Boolean = { false }

    abstract fun DrawScope.draw(map: MapboxMap, textMeasurer: TextMeasurer)

    /** Whether [annotation], as drawn last, covers the screen pixel [at]. */
    abstract fun hits(map: MapboxMap, annotation: A, at: ScreenCoordinate): Boolean

    /** The annotation as a feature, with its geometry and properties. */
    abstract fun feature(annotation: A): Feature

    /** Hands a tap to the annotations under it, topmost first, until one's handler takes it. */
    fun click(map: MapboxMap, at: ScreenCoordinate): Boolean =
        annotations.asReversed().any { hits(map, it, at) && onClick(it) }

    fun featuresAt(map: MapboxMap, at: ScreenCoordinate): List<Feature> =
        annotations.asReversed().filter { hits(map, it, at) }.map(::feature)
}
