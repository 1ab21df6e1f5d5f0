package com.dalrevo.companion.ui.screen.menu

/**
 * Represents the UI state of the menu screen.
 *
 * This state class follows the immutable state pattern and contains all information
 * needed to render the menu UI. The state is managed by [MenuViewModel] and observed
 * by the UI composables.
 *
 * @property selectedMenuPanel The currently active/selected menu panel that should be displayed
 */
data class MenuState(
    /** The menu panel that is currently selected/active */
    val selectedMenuPanel: MenuPanel
)
