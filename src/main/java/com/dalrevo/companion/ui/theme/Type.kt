/*
 * Builds the app's Compose text styling from one bundled font: a single-font family is declared
 * first, and the Material 3 Typography below is derived from the default type scale by swapping
 * only the font family into each of its fifteen styles. The family must stay above Typography,
 * since top-level properties in a file initialize in order and the copy calls read it.
 */
package com.dalrevo.companion.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import com.dalrevo.companion.R

/**
 * The family holds only this one font, registered as weight 400 normal, so every style set in it
 * draws with this file whatever weight it requests; Compose may synthesize bolder or italic
 * variants from it.
 */
val ugcsFontFamily = FontFamily(
	Font(R.font.gilroy_semibold, FontWeight(400), FontStyle.Normal)
)

/**
 * The Material 3 type scale with every style set in [ugcsFontFamily]; sizes and weights stay the
 * Material defaults.
 */
val Typography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.copy(fontFamily = ugcsFontFamily),
        displayMedium = base.displayMedium.copy(fontFamily = ugcsFontFamily),
        displaySmall = base.displaySmall.copy(fontFamily = ugcsFontFamily),
        headlineLarge = base.headlineLarge.copy(fontFamily = ugcsFontFamily),
        headlineMedium = base.headlineMedium.copy(fontFamily = ugcsFontFamily),
        headlineSmall = base.headlineSmall.copy(fontFamily = ugcsFontFamily),
        titleLarge = base.titleLarge.copy(fontFamily = ugcsFontFamily),
        titleMedium = base.titleMedium.copy(fontFamily = ugcsFontFamily),
        titleSmall = base.titleSmall.copy(fontFamily = ugcsFontFamily),
        bodyLarge = base.bodyLarge.copy(fontFamily = ugcsFontFamily),
        bodyMedium = base.bodyMedium.copy(fontFamily = ugcsFontFamily),
        bodySmall = base.bodySmall.copy(fontFamily = ugcsFontFamily),
        labelLarge = base.labelLarge.copy(fontFamily = ugcsFontFamily),
        labelMedium = base.labelMedium.copy(fontFamily = ugcsFontFamily),
        labelSmall = base.labelSmall.copy(fontFamily = ugcsFontFamily),
    )
}
