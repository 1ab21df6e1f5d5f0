package com.dalrevo.companion.ui.components.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Small and medium components share 4 dp corners, and large components get square corners.
 */
val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)

/**
 * Fixed corner shapes for use outside the theme's shape scale.
 */
val Rounded16 = RoundedCornerShape(16.dp)
val Rounded15 = RoundedCornerShape(15.dp)
val Rounded12 = RoundedCornerShape(12.dp)
val Rounded10 = RoundedCornerShape(10.dp)
val Rounded8 = RoundedCornerShape(8.dp)
val Rounded5 = RoundedCornerShape(5.dp)
val Rounded0 = RoundedCornerShape(0.dp)
