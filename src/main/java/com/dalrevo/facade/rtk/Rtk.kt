/*
 * Defines the RTK facade contract: StateFlow properties expose the current settings, readings,
 * satellite count, state and mode, and suspend functions request changes to them.
 */
package com.dalrevo.facade.rtk

import kotlinx.coroutines.flow.StateFlow

interface Rtk {

  val isDisconnectAfterTimeOutEnabled: StateFlow<Boolean>

  val isPositioningEnabled: StateFlow<Boolean>

  val rtkInfo: StateFlow<RtkInfo>

  val satelliteCount: StateFlow<Int>

  val state: StateFlow<RtkState>

  val mode: StateFlow<RtkMode>

  suspend fun enableDisconnectAfterTimeOut(enabled: Boolean)

  suspend fun enablePositioning(enabled: Boolean)

  suspend fun setMode(mode: RtkMode)

  suspend fun updateNtripSettings(ntripSettings: NtripSettings)

  /**
   * Exception with a fixed message for unknown or empty NTRIP settings; NtripSettings.isEmpty is
   * the matching emptiness check.
   */
  class EmptyNtripSettings : Exception("Unknown or empty NTRIP settings. Please update it!")
}
