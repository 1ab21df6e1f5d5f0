package com.dalrevo.companion.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A battery glyph.
 *
 * The shape is drawn on a 24x24 viewBox scaled to [iconSize]: a rounded shell rect
 * (`left 6 / top 4 / 12x18`, 1-unit stroke), a positive-pole cap (`x 10 / y 2 / 4x0.5`),
 * and an internal level column anchored to the bottom of the `8x14` fill track.
 *
 * @param level battery level in `0..100` (clamped); the fill is the bottom slice at `level%` of the
 *   track height.
 * @param color the shell stroke, cap and fill colour (default [Color.White]).
 * @param iconSize the rendered side length; defaults to `24.dp`.
 */
@Composable
fun BatteryIcon(level: Int, modifier: Modifier = Modifier, color: Color = Color.White, iconSize: Dp = 24.dp) {
  // Clamping keeps the fill inside the track: 150 draws full and -5 draws nothing.
  val clampedLevel = level.coerceIn(0, 100)
  Canvas(modifier = modifier.size(iconSize)) {
    val scaleX = size.width / VIEW_BOX
    val scaleY = size.height / VIEW_BOX
    // Separate axis scales stretch the 24-unit box to the canvas even when it is not square;
    // stroke widths scale too.
    withTransform({ scale(scaleX, scaleY, pivot = Offset.Zero) }) {
      drawShell(color)
      drawCap(color)
      drawLevelFill(color, clampedLevel)
    }
  }
}

/** The outlined shell: a 1-unit stroke along the rounded shell rectangle. */
private fun DrawScope.drawShell(color: Color) {
  drawRoundRect(
    color = color,
    topLeft = Offset(SHELL_LEFT, SHELL_TOP),
    size = Size(SHELL_WIDTH, SHELL_HEIGHT),
    cornerRadius = CornerRadius(SHELL_CORNER, SHELL_CORNER),
    style = Stroke(width = 1f),
  )
}

/** The positive-pole cap, a filled rect centered horizontally above the shell. */
private fun DrawScope.drawCap(color: Color) {
  drawRect(color = color, topLeft = Offset(CAP_LEFT, CAP_TOP), size = Size(CAP_WIDTH, CAP_HEIGHT), style = Fill)
}

/**
 * The level fill — the track's bottom slice filled [color] at `level%`. Draws nothing at 0 (an
 * empty battery); the column grows upward from the track's bottom as the level rises.
 */
private fun DrawScope.drawLevelFill(color: Color, level: Int) {
  // Skips drawing a zero-height rect for an empty battery.
  if (level == 0) return
  val fillHeight = FILL_HEIGHT * (level / 100f)
  // Anchors the column to the track bottom at 20: level 50 gives height 7 and top 13.
  val fillTop = FILL_TOP + FILL_HEIGHT - fillHeight
  drawRect(color = color, topLeft = Offset(FILL_LEFT, fillTop), size = Size(FILL_WIDTH, fillHeight), style = Fill)
}

private const val VIEW_BOX = 24f

// Shell rectangle.
private const val SHELL_LEFT = 6f
private const val SHELL_TOP = 4f
private const val SHELL_WIDTH = 12f
private const val SHELL_HEIGHT = 18f
private const val SHELL_CORNER = 1.5f

// The positive pole cap.
private const val CAP_LEFT = 10f
/**
 * Cap spans 2..2.5, leaving a gap above the shell top at 4.
 */
private const val CAP_TOP = 2f
private const val CAP_WIDTH = 4f
private const val CAP_HEIGHT = 0.5f

// The fill track inside the shell.
private const val FILL_LEFT = 8f
/**
 * Track spans 6..20, two units inside the shell's 4..22, clear of the stroke's half-unit inner
 * edge.
 */
private const val FILL_TOP = 6f
private const val FILL_WIDTH = 8f // 12 - the 2-unit insets on each side
private const val FILL_HEIGHT = 14f
