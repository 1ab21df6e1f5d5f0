/*
 * Groups command identifier constants as Short values. Each fits the signed 16-bit range, so none
 * needs a conversion such as toByte.
 */
package com.dalrevo.skyhub.protocol.onboard

object SkyhubCommandIds {

    const val SET_RECORDING_COMMAND_ID: Short = 0x83
    const val MISSION_START_GRASSHOPPER_COMMAND_ID: Short = 0x96
    const val MISSION_PAUSE_GRASSHOPPER_COMMAND_ID: Short = 0x97
    const val MISSION_START_TTF_COMMAND_ID: Short = 0x85
    const val MISSION_PAUSE_TTF_COMMAND_ID: Short = 0x88
    const val MISSION_UPLOAD_COMMAND_ID: Short = 0xc0
    const val MISSION_CLEAR_COMMAND_ID: Short = 0xc1
}
