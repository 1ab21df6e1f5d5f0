/*
 * Draws a row of count dots and marks one as active and, optionally, one as ignored.
 * DotsRowIndicator picks each dot's DotType and Dot paints it on a fixed 10.dp canvas.
 */
package com.dalrevo.companion.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

@Composable
fun DotsRowIndicator(
    modifier: Modifier = Modifier,
    count: Int,
    activeIndex: Int,
    ignoredIndex: Int? = null,
    vertical: Alignment.Vertical = Alignment.Bottom,
    horizontal: Arrangement.Horizontal = Arrangement.Center
) {
    // These are passed by position, so horizontal and vertical must stay in the order that Row
    // expects: arrangement first, then alignment.
    Row(
        modifier.padding(vertical = 3.dp),
        horizontal,
        vertical,
    ) {
        // A count of zero or less gives an empty row. An index outside 0 until count marks no dot.
        for (i in 0 until count) {
            Dot(
                Modifier.padding(horizontal = 4.dp),
                when {
                    // Active is tested first, so if ignoredIndex equals activeIndex that dot is
                    // drawn as Active. For example, count 3, activeIndex 1 and ignoredIndex 2 give
                    // Common, Active, Ignored.
                    i == activeIndex -> DotType.Active
                    ignoredIndex != null && i == ignoredIndex -> DotType.Ignored
                    else -> DotType.Common
                }
            )
        }
    }
}

@Composable
fun Dot(modifier: Modifier = Modifier, type: DotType = DotType.Common) {
    // The radii and stroke width below are in pixels, not dp. Each circle is centred in the
    // canvas, so its size relative to the 10.dp box changes with screen density.
    Canvas(modifier.size(10.dp)) {
        when (type) {
            DotType.Common -> drawCircle(color = Color.White, radius = 12.0f, alpha = 0.5f)
            // The 6-pixel stroke draws a ring instead of a filled disc.
            DotType.Ignored -> drawCircle(color = Color.White, radius = 12.0f, alpha = 1f, style = Stroke(6f))
            DotType.Active -> drawCircle(color = Color.White, radius = 14.0f, alpha = 1f)
        }
    }
}
