/*
 * The clear_mission command has id 0xC1 and an empty body.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

class ClearMissionMsg : VsmToSkyhubCommandMsg() {
    override val name: String = "clear_mission"
    override val body: ByteArray = ByteArray(0)

    override val id: Short = 0xC1.toShort()
}
