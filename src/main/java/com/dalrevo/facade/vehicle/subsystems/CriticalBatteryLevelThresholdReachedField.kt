/*
 * Returns the controller's criticalBatteryLevelThresholdReached member as a reference bound to
 * that controller.
 */
package com.dalrevo.facade.vehicle.subsystems

fun criticalBatteryLevelThresholdReachedField(controller: FlightController) =
    controller::criticalBatteryLevelThresholdReached
