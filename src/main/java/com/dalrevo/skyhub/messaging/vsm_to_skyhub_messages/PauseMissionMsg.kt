/*
 * Holds the two pause command variants, Ttf with id 0x88 and Grasshopper with id 0x97, and both
 * send an empty body. The sealed parent lets a `when` on these commands cover every case.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

sealed class PauseMissionMsg : VsmToSkyhubCommandMsg() {
    class Ttf : PauseMissionMsg() {
        override val id: Short = 0x88.toShort()
        override val name: String = "pause_ttf_mission"
        override val body: ByteArray = ByteArray(0)
    }

    class Grasshopper : PauseMissionMsg() {
        override val id: Short = 0x97.toShort()
        override val name: String = "pause_gh_mission"
        override val body: ByteArray = ByteArray(0)
    }
}
