/*
 * Exposes a flow of the mission actions currently reported as active.
 */
package com.dalrevo.facade.vehicle.route

import com.dalrevo.facade.route.MissionAction
import kotlinx.coroutines.flow.Flow

interface MissionActionListenerMonitor {
    val activeActions: Flow<List<MissionAction>>
}
