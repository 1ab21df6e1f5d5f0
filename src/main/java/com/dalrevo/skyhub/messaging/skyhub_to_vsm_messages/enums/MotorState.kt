/*
 * Maps the motor state codes 0, 1 and 2 to named states, and byId returns null for any other code.
 */
package com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.enums

enum class MotorState(val id: Int) {
    Disarmed(0),
    Armed(1),
    InAir(2);

    companion object {
        fun byId(id: Int): MotorState? = MotorState.values().find { it.id == id }
    }
}
