/*
 * Exposes one VehicleLog.Source value telling where an implementer originates.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.VehicleLog

interface RaisedBy {
    val source: VehicleLog.Source
}
