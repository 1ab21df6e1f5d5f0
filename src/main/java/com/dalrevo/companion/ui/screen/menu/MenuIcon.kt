package com.dalrevo.companion.ui.screen.menu

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Represents an icon for a menu panel.
 *
 * This sealed class provides a type-safe way to specify icons from different sources:
 * - Android Drawable resources ([DrawableResource])
 * - Compose ImageVector icons ([Compose])
 *
 * Usage example:
 * ```kotlin
 * // Using a Compose icon
 * MenuIcon.Compose(Icons.Filled.Settings)
 *
 * // Using an Android drawable resource
 * MenuIcon.DrawableResource(R.drawable.settings_icon)
 * ```
 */
sealed class MenuIcon {
    /** Icon from Android Drawable resources */
    data class DrawableResource(val id: Int) : MenuIcon()

    /** Icon from Compose Material Icons */
    data class Compose(val vector: ImageVector) : MenuIcon()
}
