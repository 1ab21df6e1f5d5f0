/*
 * Reads a throwable's RaisedBy source, falling back to the default, Vsm, otherwise.
 */
@file:JvmName("CommandFailedKt")

package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.VehicleLog

fun Throwable.getSource(default: VehicleLog.Source = VehicleLog.Source.Vsm) = if (this is RaisedBy) source else default
