/*
 * A command whose id and name come from the constructor, with a one-byte body: 1 for true and 0
 * for false.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

open class BooleanCommandMsg(
    private val commandId: Short,
    private val commandName: String,
    private val value: Boolean
) : VsmToSkyhubCommandMsg() {
    override val id: Short get() = commandId
    override val name: String get() = commandName
    override val body: ByteArray get() = if (value) byteArrayOf(1) else byteArrayOf(0)
}
