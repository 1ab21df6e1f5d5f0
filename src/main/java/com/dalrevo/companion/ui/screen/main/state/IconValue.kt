package com.dalrevo.companion.ui.screen.main.state

import androidx.annotation.DrawableRes

/**
 * @param value Value to be displayed, null if it's N/A
 */
data class IconValue(
    @DrawableRes val iconResource: Int?,
    val value: String?
)
