/*
 * Gives each value kind a unit string resource; Height and Distance share one.
 */
package com.dalrevo.companion.ui.screen.main.state

import androidx.annotation.StringRes
import com.dalrevo.companion.R

enum class SemanticType(@StringRes val measurement: Int) {
    Speed(R.string.m_per_second),
    Height(R.string.meter),
    Distance(R.string.meter)
}
