/*
 * Groups a main color, its content color, and container counterparts.
 */
package com.dalrevo.companion.ui.components.theme

import androidx.compose.ui.graphics.Color

data class ColorFamily(
    val color: Color,
    val onColor: Color,
    val colorContainer: Color,
    val onColorContainer: Color
)
