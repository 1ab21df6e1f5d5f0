/*
 * Emergency action choices, each carrying a fixed integer code from 0 to 3.
 */
package com.dalrevo.skyhub.messaging.proto

enum class ProtoEmergencyActionType(val code: Int) {
    RTH(0), LAND(1), WAIT(2), CONTINUE(3)
}
