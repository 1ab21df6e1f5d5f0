/*
 * Background scope for the shared waypoint-v2 event flow; SupervisorJob keeps one child's failure
 * from cancelling its siblings.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.selsadex.kotlin.logErrors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object WpV2Scope : CoroutineScope by CoroutineScope(
    Dispatchers.Default + SupervisorJob() + logErrors()
)
