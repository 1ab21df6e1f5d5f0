/*
 * Callback that encodes a value into the stream that AircraftState.put supplies.
 */
package com.dalrevo.persist_state

import java.io.DataOutputStream
import java.io.IOException

fun interface DataWriter {
    @Throws(IOException::class)
    fun write(output: DataOutputStream)
}
