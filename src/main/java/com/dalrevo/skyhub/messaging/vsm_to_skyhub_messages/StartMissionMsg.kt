package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

/**
 * Holds the two start command variants, Ttf with id 0x85 and Grasshopper with id 0x96, and both
 * send an empty body. The sealed parent lets a `when` on these commands cover every case.
 */
sealed class StartMissionMsg : VsmToSkyhubCommandMsg() {
    class Ttf : StartMissionMsg() {
        override val id: Short = 0x85.toShort()
        override val name: String = "start_ttf_mission"
        override val body: ByteArray = ByteArray(0)
    }

    class Grasshopper : StartMissionMsg() {
        override val id: Short = 0x96.toShort()
        override val name: String = "start_gh_mission"
        override val body: ByteArray = ByteArray(0)
    }
}
