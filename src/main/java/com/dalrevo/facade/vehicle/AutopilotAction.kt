/*
 * Lists three autopilot actions: taking off, returning home and landing.
 */
package com.dalrevo.facade.vehicle

enum class AutopilotAction {
    TakingOff,
    ReturningHome,
    Landing,
}
