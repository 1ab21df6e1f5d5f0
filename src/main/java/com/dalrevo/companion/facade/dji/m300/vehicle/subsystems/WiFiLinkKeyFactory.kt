/*
 * Exposes the WiFi air-link key constructor as a function from a parameter string to its
 * AirLinkKey.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.AirLinkKey

private val wiFiLinkKeyFactory: (String) -> AirLinkKey = AirLinkKey::createWiFiLinkKey
