/*
 * Wraps a protobuf device command as the upload_mission command, which has id 0xC0.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

import com.dalrevo.skyhub.proto.VsmMessagesProto

class UploadMissionMsg(val deviceCommand: VsmMessagesProto.Device_command) : VsmToSkyhubCommandMsg() {
    override val id: Short = 0xC0.toShort()
    override val name: String = "upload_mission"
    /**
     * The body is serialized again on every access, not cached.
     */
    override val body: ByteArray get() = serialize()

    private fun serialize(): ByteArray = deviceCommand.toByteArray()

    override fun toString(): String = "$name command"
}
