/*
 * Control modes as TelemetryEnum entries; ids run 0 to 4, and ClickAndGo's description reads
 * "Click & Go".
 */
package com.dalrevo.vsm.telemetry.known

import com.dalrevo.vsm.telemetry.TelemetryEnum

enum class ControlMode(override val id: Int, override val description: String) : TelemetryEnum {
    Manual(0, "Manual"),
    Auto(1, "Auto"),
    ClickAndGo(2, "Click & Go"),
    Joystick(3, "Joystick"),
    ActiveTrack(4, "Active Track");
}
