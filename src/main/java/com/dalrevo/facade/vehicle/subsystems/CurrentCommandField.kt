/*
 * Returns the controller's currentCommandIndex member as a reference bound to that controller.
 */
package com.dalrevo.facade.vehicle.subsystems

fun currentCommandField(
    controller: FlightController,
) = controller::currentCommandIndex
