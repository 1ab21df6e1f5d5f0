/*
 * Camera trigger modes, which enum command parameters send as their id.
 */
package com.dalrevo.skyhub.messaging

enum class SkyhubCameraTriggerState(override val id: Int) : IdentifiableEnum {
    On(0x00),
    Off(0x01),
    SinglePhoto(0x02),
    SerialPhoto(0x03)
}
