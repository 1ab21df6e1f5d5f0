/*
 * Returns the executor's clear as a bound reference; nothing clears until it is called.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.MissionExecutor

fun cancelUploadedMission(executor: MissionExecutor) = executor::clear
