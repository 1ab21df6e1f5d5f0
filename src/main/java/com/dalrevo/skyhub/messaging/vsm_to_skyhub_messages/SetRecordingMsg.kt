/*
 * A boolean command with id 0x83 named set_recording, sent as a one-byte value.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

class SetRecordingMsg(value: Boolean) : BooleanCommandMsg(0x83.toShort(), "set_recording", value)
