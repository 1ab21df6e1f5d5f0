/*
 * Wraps one mission upload state, which may be null; equality compares only it.
 */
package com.dalrevo.companion.ui.screen.main.state

import com.dalrevo.facade.vehicle.route.MissionUploadingState

data class MissionStatus(val uploadState: MissionUploadingState?)
