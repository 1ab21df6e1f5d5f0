/*
 * Maps numeric message type ids to typed objects. Fixed ids give singletons, ids in
 * CustomSensorCode.range give CustomSensor, and any other id gives Unknown. Equality and hashing
 * use only id, so separately built instances compare equal.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

import com.dalrevo.skyhub.CustomSensorCode

sealed class SkyhubDataMessageType private constructor(val id: Int) {
  data object GprStatus : SkyhubDataMessageType(3)
  data object GprTrace : SkyhubDataMessageType(4)
  data object MetalDetector : SkyhubDataMessageType(5)
  data object TerrainFollowingStatus : SkyhubDataMessageType(6)
  data object AltimeterStatus : SkyhubDataMessageType(7)
  data object GhStatus : SkyhubDataMessageType(8)
  data object GasAnalyzerStatus : SkyhubDataMessageType(9)
  data object EchoSounderStatus : SkyhubDataMessageType(10)
  data object Firmware : SkyhubDataMessageType(11)
  data object ObstacleAvoidanceStatus : SkyhubDataMessageType(12)
  data object ConductivityMeter : SkyhubDataMessageType(13)
  data object Anemometer : SkyhubDataMessageType(14)
  data object TextMessage : SkyhubDataMessageType(254)
  class Unknown(code: Int) : SkyhubDataMessageType(code)
  data object Settings : SkyhubDataMessageType(144)
  class CustomSensor(val sensorCode: CustomSensorCode) : SkyhubDataMessageType(sensorCode.value)

  /**
   * Only id is compared, so Unknown(3) equals GprStatus, and two CustomSensor objects with the
   * same code are equal. hashCode returns id to stay consistent with this.
   */
  override fun equals(other: Any?) = (other as? SkyhubDataMessageType)?.id == id
  override fun hashCode() = id

  companion object {
    /**
     * Fixed ids are checked before the custom range, so an id found in both gives the fixed
     * object. For example, 144 always gives Settings.
     */
    fun byId(id: Int) = when (id) {
      3 -> GprStatus
      4 -> GprTrace
      5 -> MetalDetector
      6 -> TerrainFollowingStatus
      7 -> AltimeterStatus
      8 -> GhStatus
      9 -> GasAnalyzerStatus
      10 -> EchoSounderStatus
      11 -> Firmware
      12 -> ObstacleAvoidanceStatus
      13 -> ConductivityMeter
      14 -> Anemometer
      144 -> Settings
      254 -> TextMessage
      in CustomSensorCode.range -> CustomSensor(CustomSensorCode(id))
      else -> Unknown(id)
    }
  }
}
