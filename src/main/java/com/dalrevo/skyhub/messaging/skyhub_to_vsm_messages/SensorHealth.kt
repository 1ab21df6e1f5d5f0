/*
 * Maps one-byte sensor health codes to states. byCode throws when no state matches, for example
 * code 3.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

enum class SensorHealth(val code: Byte) {
  Good(0),
  OverMax(1),
  UnderMin(2),
  SensorError(4),
  NoValue(8),
  ;

  companion object {
    fun byCode(code: Byte) = entries.single { it.code == code }
  }
}
