/*
 * Defines messages that carry a list of Skyhub telemetry values.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages

interface ITelemetryMessage {
  val values: List<SkyhubTelemetryValue>
}
