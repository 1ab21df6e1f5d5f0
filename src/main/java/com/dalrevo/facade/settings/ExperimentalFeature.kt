/*
 * Models an experimental feature as a code string plus a nullable enabled flag, with one subclass
 * for each WellKnownFeatures entry. Each subclass fixes its code, so only the flag varies between
 * instances.
 */
package com.dalrevo.facade.settings

sealed class ExperimentalFeature(val code: String, val enabled: Boolean?) {

    /**
     * Equality ignores the concrete subclass and compares only code and flag, so a null flag
     * equals only another null flag.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExperimentalFeature) return false
        if (code != other.code) return false
        if (enabled != other.enabled) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        // A null flag adds 0, which keeps the hash consistent with equals when both flags are
        // null.
        result = 31 * result + (enabled?.hashCode() ?: 0)
        return result
    }

    class IsM300Supported(enabled: Boolean?) :
        ExperimentalFeature(WellKnownFeatures.IS_M300_SUPPORTED.code, enabled)

    class UseNewIcons(enabled: Boolean?) :
        ExperimentalFeature(WellKnownFeatures.USE_NEW_ICONS.code, enabled)

    class ShowActiveExecutorIndicator(enabled: Boolean?) :
        ExperimentalFeature(WellKnownFeatures.ACTIVE_EXECUTOR_INDICATOR.code, enabled)

    class AllowToMoveRouteControlButtons(enabled: Boolean?) :
        ExperimentalFeature(WellKnownFeatures.ALLOW_TO_MOVE_ROUTE_CONTROL_BUTTONS.code, enabled)

    class AllowLowFreqObstacleTelemetry(enabled: Boolean?) :
        ExperimentalFeature(WellKnownFeatures.ALLOW_LOW_FREQ_OBSTACLE_TELEMETRY.code, enabled)

    class UseLightTheme(enabled: Boolean?) :
        ExperimentalFeature(WellKnownFeatures.USE_LIGHT_THEME.code, enabled)
}
