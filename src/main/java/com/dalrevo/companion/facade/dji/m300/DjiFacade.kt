/*
 * Adds a suspending send of raw bytes to the onboard SDK device, bridging the DJI callback through
 * DjiToFutureAdapter.
 */
package com.dalrevo.companion.facade.dji.m300

import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import dji.sdk.flightcontroller.FlightController

suspend fun FlightController.sendDataToPayload(data: ByteArray) =
  DjiToFutureAdapter.suspendCoroutine(data, ::sendDataToOnboardSDKDevice)
