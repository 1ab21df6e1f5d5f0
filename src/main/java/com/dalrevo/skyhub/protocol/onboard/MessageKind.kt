/*
 * Maps the one-byte kind field of onboard messages to named incoming and outgoing kinds. Any other
 * code is kept as Unknown so it can still be logged or compared.
 */
package com.dalrevo.skyhub.protocol.onboard

sealed class MessageKind private constructor(val asByte: Byte) {

    override fun hashCode(): Int = asByte.hashCode()

    /**
     * Equality is by byte only, so Unknown(2) equals TELEMETRY, and results from fromByte can be
     * compared with the named objects.
     */
    override fun equals(other: Any?): Boolean =
        other is MessageKind && other.asByte == this.asByte

    sealed class Incoming private constructor(asByte: Byte) : MessageKind(asByte) {

        object TELEMETRY : Incoming(2) {
            override fun toString() = "Telemetry"
        }

        object PONG : Incoming(4) {
            override fun toString() = "Pong"
        }
    }

    sealed class Outgoing private constructor(asByte: Byte) : MessageKind(asByte) {

        object COMMAND : Outgoing(-4) {
            override fun toString() = "Command"
        }

        object PING : Outgoing(-2) {
            override fun toString() = "Ping"
        }
    }

    class Unknown(code: Byte) : MessageKind(code)

    companion object {

        /**
         * The four known codes return their singletons; any other byte yields a new Unknown
         * instance.
         */
        fun fromByte(id: Byte): MessageKind = when (id) {
            Incoming.TELEMETRY.asByte -> Incoming.TELEMETRY
            Incoming.PONG.asByte -> Incoming.PONG
            Outgoing.COMMAND.asByte -> Outgoing.COMMAND
            Outgoing.PING.asByte -> Outgoing.PING
            else -> Unknown(id)
        }
    }
}
