/*
 * Returns the controller's airSpeed member as a reference bound to that controller.
 */
package com.dalrevo.facade.vehicle.subsystems

fun airSpeedField(controller: FlightController) = controller::airSpeed
