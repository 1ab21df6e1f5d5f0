/*
 * Lists two indicator kinds; Skyhub has ordinal 0, Ugcs ordinal 1.
 */
package com.dalrevo.companion.ui.screen.main.state

enum class IndicatorType {
    Skyhub,
    Ugcs
}
