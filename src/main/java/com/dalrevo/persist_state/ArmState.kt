/*
 * Arm status of an aircraft: the Disarmed singleton, or Armed holding its arm time in epoch
 * milliseconds.
 */
package com.dalrevo.persist_state

import java.text.SimpleDateFormat
import java.util.Date

sealed class ArmState {
    object Disarmed : ArmState() {
        override fun toString(): String = "Disarmed"
    }
    class Armed(val armTime: Long) : ArmState() {

        /**
         * Integer division truncates; for example, 1500 ms gives 1.
         */
        val armTimeInSeconds: Long get() =
            armTime / 1000

        /**
         * Uses the JVM default time zone; the month is not zero-padded.
         */
        override fun toString(): String = "Armed at ${
            Date(armTime).let {
                SimpleDateFormat("dd-M-yyyy HH:mm:ss").format(it)
            }
        }"
    }
}
