/*
 * Holds application-wide settings as immutable values, each with a default.
 */
package com.dalrevo.facade.settings

import com.dalrevo.facade.rtk.NtripSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AppSettings(
    val version: String = "unknown",
    val ntripSettings: NtripSettings? = null,
    val isExperimentalBuild: Boolean = false,
    val allowToManageSimulatorFromUgcs: Boolean = false,
    val experimentalFeatures: Flow<ExperimentalFeatures?> = flowOf(null),
)
