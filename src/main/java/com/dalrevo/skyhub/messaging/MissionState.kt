/*
 * Decodes single-byte mission state codes. byId scans the entries in order and throws
 * NoSuchElementException for a code that matches no state, such as 0x07.
 */
package com.dalrevo.skyhub.messaging

enum class MissionState(val code: Byte) {
    NotStarted(0x00.toByte()),
    Running(0x01.toByte()),
    Paused(0x02.toByte()),
    Interrupted(0x03.toByte()),
    Resumed(0x04.toByte()),
    Completed(0x05.toByte()),
    Waiting(0x06.toByte());

    companion object {
        fun byId(id: Byte): MissionState {
            return entries.first { it.code == id }
        }
    }
}
