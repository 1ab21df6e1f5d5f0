/*
 * Failure throwable that records, through RaisedBy, which VehicleLog source raised it.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.VehicleLog

class CommandFailed(override val source: VehicleLog.Source, message: String, cause: Throwable? = null) : Throwable(message, cause), RaisedBy
