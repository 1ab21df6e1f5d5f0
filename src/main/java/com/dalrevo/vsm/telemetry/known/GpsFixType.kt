/*
 * GPS fix kinds as TelemetryEnum entries, ids running from 0 (None, "No GPS") to 5 (RtkFloat).
 */
package com.dalrevo.vsm.telemetry.known

import com.dalrevo.vsm.telemetry.TelemetryEnum

enum class GpsFixType(override val id: Int, override val description: String) : TelemetryEnum {
    None(0, "No GPS"),
    Type2D(1, "2D"),
    Type3D(2, "3D"),
    Diff(3, "Diff"),
    RtkFixed(4, "RTK Fixed"),
    RtkFloat(5, "RTK Float");
}
