/*
 * Maps each subsystem to a one-byte id and a display title.
 */
package com.dalrevo.skyhub.messaging

enum class SkyhubSubsystemType(val id: Byte, val title: String) {
    Gpr(0x1, "Ground penetrating radar"),
    GasAnalyser(0x02, "Gas detector"),
    /**
     * 0x80 does not fit a signed Byte, so it is stored as -128.
     */
    FlightController(0x80.toByte(), "Skyhub");
}
