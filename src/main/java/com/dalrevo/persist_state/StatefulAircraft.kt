/*
 * Aircraft identity and arm-status stream that is passed to StateManager.registerAircraft.
 */
package com.dalrevo.persist_state

import kotlinx.coroutines.flow.Flow

interface StatefulAircraft {
    val serialNumber: String
    val armState: Flow<ArmState>
}
