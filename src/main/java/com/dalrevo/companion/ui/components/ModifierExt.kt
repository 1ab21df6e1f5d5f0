/*
 * Draws a vertical scrollbar along the right edge of a scrollable composable, driven by its
 * ScrollState. The composed block keeps an alpha animation and a remembered draw lambda. The
 * lambda draws the content first, then a full-height track and a 40dp thumb, both shaded from
 * backgroundColor's hue and saturation.
 */
package com.dalrevo.companion.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils

fun Modifier.simpleVerticalScrollbar(
    state: ScrollState,
    width: Dp = 5.dp,
    backgroundColor: Color = Color.Black,
): Modifier = composed {
    val alpha by animateFloatAsState(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 150), label = ""
    )
    // The lambda is rebuilt only when state, alpha, colour or width change; scroll value and
    // maxValue are read inside it, at draw time.
    val onDraw: ContentDrawScope.() -> Unit = remember(state, alpha, backgroundColor, width) {{
        drawContent()  // draw the content first or else our bar would be covered in its background

        val needDrawScrollbar = state.isScrollInProgress || alpha > 0.0f

        // rgb to hsl
        val rgb = backgroundColor.toArgb()
        val hsl = FloatArray(3)
        // Shifting and masking the ARGB int extracts red, green and blue as 0–255 values, which
        // RGBToHSL writes into hsl as hue, saturation and lightness.
        ColorUtils.RGBToHSL(rgb.shr(16).and(0xFF), rgb.shr(8).and(0xFF), rgb.and(0xFF), hsl)
        // track, only when there is something to scroll
        if (state.maxValue != 0) {
            // The track is width wide at the right edge and spans the full height; it keeps hue
            // and saturation and fixes brightness at 0.2, so the thumb at 0.4 stands out.
            drawRoundRect(
                Color.hsv(hsl[0], hsl[1], .2f),
                topLeft = Offset(this.size.width - width.toPx(), 0f),
                size = Size(width.toPx(), this.size.height),
                cornerRadius = CornerRadius(5f, 5f),
                alpha = alpha,
            )
        }
        // The maxValue check also keeps the division below from dividing by zero when the content
        // fits.
        if (needDrawScrollbar && state.maxValue != 0) {
            val elementHeight = this.size.height
            val scrollLabelHeight = 40.dp.toPx()
            val fullScrollHeight = (elementHeight - scrollLabelHeight)
            val maxFactor = state.maxValue
            // Each scrolled pixel moves the thumb by inset; for example, a 1000px view with a 40px
            // thumb and maxValue 480 gives inset 960 / 480 = 2, so scroll value 240 puts the thumb
            // at 480px.
            val inset = fullScrollHeight / maxFactor
            val thumbOffset = state.value * inset
            drawRoundRect(
                Color.hsv(hsl[0], hsl[1], .4f),
                topLeft = Offset(this.size.width - width.toPx(), thumbOffset),
                size = Size(width.toPx(), scrollLabelHeight),
                cornerRadius = CornerRadius(5f, 5f),
                alpha = alpha,
            )
        }
    }}
    drawWithContent(onDraw)
}
