/*
 * Maps single-byte algorithm status codes to named states; byId throws NoSuchElementException when
 * no entry has the given code.
 */
package com.dalrevo.skyhub.messaging

enum class AlgorithmStatus(val code: Byte) {
    Disabled(0x00.toByte()),
    WaitingConfigure(0x01.toByte()),
    Configured(0x02.toByte()),
    Activate(0x03.toByte());

    companion object {
        fun byId(id: Byte): AlgorithmStatus {
            return entries.first { it.code == id }
        }
    }
}
