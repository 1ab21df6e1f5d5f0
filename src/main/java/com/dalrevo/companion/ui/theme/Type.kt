package com.dalrevo.companion.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import com.dalrevo.companion.R

/**
 * The only face in this family, registered at weight 400, so every requested weight falls back to
 * it.
 */
val UgcsFontFamily = FontFamily(
	Font(R.font.gilroy_semibold, FontWeight(400), FontStyle.Normal)
)
