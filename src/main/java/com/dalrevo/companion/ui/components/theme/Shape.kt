/*
 * Defines the Material shape set plus fixed rounded-corner shapes, each named by its corner radius
 * in dp.
 */
package com.dalrevo.companion.ui.components.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Small and medium share 4 dp corners, while large has square corners.
 */
val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)

val rounded16 = RoundedCornerShape(16.dp)
val rounded15 = RoundedCornerShape(15.dp)
val rounded12 = RoundedCornerShape(12.dp)
val rounded10 = RoundedCornerShape(10.dp)
val rounded8 = RoundedCornerShape(8.dp)
val rounded5 = RoundedCornerShape(5.dp)
val rounded0 = RoundedCornerShape(0.dp)
