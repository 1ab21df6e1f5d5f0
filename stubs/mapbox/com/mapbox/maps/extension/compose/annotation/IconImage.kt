// Stands in for the Mapbox Maps SDK (a map renderer, not served here): icon images of annotations.
package com.mapbox.maps.extension.compose.annotation

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

/** An image that point annotations draw as their icon. */
class IconImage internal constructor(internal val painter: Painter)

/** An icon drawn by [painter], registered under [key]. */
@Composable
fun rememberIconImage(key: String, painter: Painter): IconImage =
    remember(key, painter) { IconImage(painter) }

/** An icon drawn from the drawable [resourceId]. */
@Composable
fun rememberIconImage(@DrawableRes resourceId: Int): IconImage {
    val painter = painterResource(resourceId)
    return remember(resourceId, painter) { IconImage(painter) }
}
