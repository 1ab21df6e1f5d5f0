package com.dalrevo.companion.ui.screen.menu

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VideoCameraBack
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.outlined.Info

import com.dalrevo.companion.BuildConfig
import com.dalrevo.companion.R

/**
 * Enum representing available menu panels in the application.
 *
 * Each menu item has:
 * - [route] - Navigation route identifier
 * - [label] - String resource for the menu item text
 * - [icon] - Icon representation ([MenuIcon])
 * - [isAvailable] - Whether this menu item is currently available/enabled
 *
 * The order of enum values determines the display order in the main menu.
 */
enum class MenuPanel(
    val route: String,
    val label: Int,
    val icon: MenuIcon,
    val isAvailable: Boolean = true
) {
    /** RTK (Real-Time Kinematic) settings panel */
    RTK(
        route = "/menu/rtk",
        label = R.string.rtk_settings,
        icon = MenuIcon.DrawableResource(R.drawable.base_station_settings)
    ),

    /** Drone preferences panel */
    DronePrefs(
        route = "/menu/drone_prefs",
        label = R.string.uav_settings,
        icon = MenuIcon.DrawableResource(R.drawable.uav_settings)
    ),

    /** Audio settings panel */
    Audio(
        route = "/menu/audio",
        label = R.string.audio,
        icon = MenuIcon.Compose(Icons.Default.VolumeUp)
    ),

    /** Live stream preferences - available only when [BuildConfig.IS_MODERN] is set */
    LiveStreamPrefs(
        route = "/menu/stream",
        label = R.string.stream,
        icon = MenuIcon.Compose(Icons.Default.VideoCameraBack),
        isAvailable = BuildConfig.IS_MODERN
    ),

    /** Other preferences panel */
    OtherPrefs(
        route = "/menu/other_prefs",
        label = R.string.other_settings_icon_text,
        icon = MenuIcon.Compose(Icons.Default.Tune)
    ),

    /** About application panel */
    About(
        route = "/menu/about",
        label = R.string.about,
        icon = MenuIcon.Compose(Icons.Outlined.Info)
    )
}
