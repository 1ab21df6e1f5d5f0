/*
 * Empty camera subsystem base; the protected constructor limits creation to subclasses.
 */
package com.dalrevo.vsm.telemetry.known.subsystems

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType

open class Camera protected constructor() : Subsystem(SubsystemType.Camera) {

}
