/*
 * Returns the controller's autopilotStatusText member as a reference bound to that controller.
 */
package com.dalrevo.facade.vehicle.subsystems

fun autopilotStatusTextField(controller: FlightController) = controller::autopilotStatusText
