/*
 * Builds the RTK vector icon on the first read of the property and keeps it in a file-private
 * variable, so later reads return that same ImageVector. The drawing is one white path of four
 * closed subpaths in a 44 by 18 unit viewport.
 */
package com.dalrevo.companion.ui.components.theme.ugcs

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.dalrevo.companion.ui.components.theme.UgcsIcons

public val UgcsIcons.RTK: ImageVector
  get() {
    // Reuses the stored vector rather than allocating a new path tree on each read.
    if (_baselineRtk24 != null) {
      return _baselineRtk24!!
    }
    // The viewport equals the default size, so one unit is one dp; drawn at 88 by 36 dp, every
    // coordinate doubles.
    _baselineRtk24 = Builder(name = "BaselineRtk24", defaultWidth = 44.0.dp, defaultHeight =
                18.0.dp, viewportWidth = 44.0f, viewportHeight = 18.0f).apply {
      // Only the fill is painted; with stroke null, the width, cap, join and miter settings draw
      // nothing.
      path(fill = SolidColor(Color(0xFFFFFFFF)), stroke = null, strokeLineWidth = 0.0f,
          strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
          pathFillType = NonZero) {
        // The R's stem runs up from the baseline, its bowl curves out and back along the inner
        // edge, so the bowl's hole is part of the outline.
        moveTo(0.1136f, 18.0f)
        verticalLineTo(0.5455f)
        horizontalLineTo(6.0114f)
        curveTo(7.375f, 0.5455f, 8.4943f, 0.7784f, 9.3693f, 1.2443f)
        curveTo(10.2443f, 1.7045f, 10.892f, 2.3381f, 11.3125f, 3.1449f)
        curveTo(11.733f, 3.9517f, 11.9432f, 4.8693f, 11.9432f, 5.8977f)
        curveTo(11.9432f, 6.9261f, 11.733f, 7.8381f, 11.3125f, 8.6335f)
        curveTo(10.892f, 9.429f, 10.2472f, 10.054f, 9.3778f, 10.5085f)
        curveTo(8.5085f, 10.9574f, 7.3977f, 11.1818f, 6.0455f, 11.1818f)
        horizontalLineTo(1.2727f)
        verticalLineTo(9.2727f)
        horizontalLineTo(5.9773f)
        curveTo(6.9091f, 9.2727f, 7.6591f, 9.1364f, 8.2273f, 8.8636f)
        curveTo(8.8011f, 8.5909f, 9.2159f, 8.2045f, 9.4716f, 7.7045f)
        curveTo(9.733f, 7.1989f, 9.8636f, 6.5966f, 9.8636f, 5.8977f)
        curveTo(9.8636f, 5.1989f, 9.733f, 4.5881f, 9.4716f, 4.0653f)
        curveTo(9.2102f, 3.5426f, 8.7926f, 3.1392f, 8.2188f, 2.8551f)
        curveTo(7.6449f, 2.5653f, 6.8864f, 2.4204f, 5.9432f, 2.4204f)
        horizontalLineTo(2.2273f)
        verticalLineTo(18.0f)
        horizontalLineTo(0.1136f)
        close()
        // A separate quadrilateral draws the diagonal leg from y 10.1591 down to the baseline.
        moveTo(8.3295f, 10.1591f)
        lineTo(12.625f, 18.0f)
        horizontalLineTo(10.1705f)
        lineTo(5.9432f, 10.1591f)
        horizontalLineTo(8.3295f)
        close()
        // The T's crossbar spans x 14.5107 to 27.6016, and its stem spans x 19.9993 to 22.1129,
        // about 2.11 units wide.
        moveTo(14.5107f, 2.4204f)
        verticalLineTo(0.5455f)
        horizontalLineTo(27.6016f)
        verticalLineTo(2.4204f)
        horizontalLineTo(22.1129f)
        verticalLineTo(18.0f)
        horizontalLineTo(19.9993f)
        verticalLineTo(2.4204f)
        horizontalLineTo(14.5107f)
        close()
        // The K's stem has an upper arm reaching the top right and a lower arm meeting the
        // baseline at x 43.7841.
        moveTo(30.8636f, 18.0f)
        verticalLineTo(0.5455f)
        horizontalLineTo(32.9773f)
        verticalLineTo(9.2045f)
        horizontalLineTo(33.1818f)
        lineTo(41.0227f, 0.5455f)
        horizontalLineTo(43.7841f)
        lineTo(36.4545f, 8.4205f)
        lineTo(43.7841f, 18.0f)
        horizontalLineTo(41.2273f)
        lineTo(35.1591f, 9.8864f)
        lineTo(32.9773f, 12.3409f)
        verticalLineTo(18.0f)
        horizontalLineTo(30.8636f)
        close()
      }
    }
    .build()
    // Returns the stored instance.
    return _baselineRtk24!!
  }

/**
 * Stays null until the first read and is never reset afterwards.
 */
private var _baselineRtk24: ImageVector? = null
