/*
 * Exposes the current Rtk value, or null when there is none, as a state flow.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.facade.rtk.Rtk

import kotlinx.coroutines.flow.StateFlow

interface RtkLink {
    val rtk: StateFlow<Rtk?>
}
