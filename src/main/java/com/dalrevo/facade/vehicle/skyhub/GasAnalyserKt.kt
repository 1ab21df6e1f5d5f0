/*
 * Recognises gas analyser sensors: the scalar gas detector, or a custom scalar sensor with code
 * 214.
 */
@file:JvmName("GasAnalyserKt")

package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.SensorType

private const val FALCON_SENSOR_DEFAULT_CODE = 214

fun SensorType.isGasAnalyzer() =
  this == SensorType.Scalar.GasDetector ||
      this is SensorType.Scalar.CustomSensor && code.value == FALCON_SENSOR_DEFAULT_CODE
