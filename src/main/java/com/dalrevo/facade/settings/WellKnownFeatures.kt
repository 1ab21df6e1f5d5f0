/*
 * Lists the feature codes that ExperimentalFeature subclasses pass up as their code.
 */
package com.dalrevo.facade.settings

enum class WellKnownFeatures(val code: String) {
    IS_M300_SUPPORTED("is_m300_supported"),
    USE_NEW_ICONS("use_new_icons"),
    /**
     * This code string differs from the entry name, and ExperimentalFeature compares codes, not
     * names.
     */
    ACTIVE_EXECUTOR_INDICATOR("active_target_indicator"),
    ALLOW_TO_MOVE_ROUTE_CONTROL_BUTTONS("allow_to_move_route_control_buttons"),
    ALLOW_LOW_FREQ_OBSTACLE_TELEMETRY("allow_low_freq_obstacle_telemetry"),
    USE_LIGHT_THEME("use_light_theme");
}
