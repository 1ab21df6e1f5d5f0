/*
 * Names each dialog so ShowDialog can tell whether the requested one is already open.
 */
package com.dalrevo.companion.ui.components.dialog

enum class DialogType {
    ServerList,
    BatteryInfo,
    IncompatibleServerVersion,
    MapLayer,
    HealthDetail,
}
