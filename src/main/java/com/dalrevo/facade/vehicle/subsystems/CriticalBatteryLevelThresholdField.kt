/*
 * Returns the controller's criticalBatteryLevelThreshold member as a reference bound to that
 * controller.
 */
package com.dalrevo.facade.vehicle.subsystems

fun criticalBatteryLevelThresholdField(controller: FlightController) = controller::criticalBatteryLevelThreshold
