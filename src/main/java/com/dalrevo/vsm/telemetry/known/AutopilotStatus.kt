/*
 * Autopilot states as TelemetryEnum entries; ids run 0 to 3 in declaration order.
 */
package com.dalrevo.vsm.telemetry.known

import com.dalrevo.vsm.telemetry.TelemetryEnum

enum class AutopilotStatus(override val id: Int, override val description: String) : TelemetryEnum {
    Standby(0, "Standby"),
    Active(1, "Active"),
    Critical(2, "Critical"),
    Emergency(3, "Emergency");
}
