/*
 * Keeps a newest-first list of at most 50 Skyhub-sourced vehicle log events as a StateFlow.
 * Collection starts in the constructor on a Default-dispatcher scope and runs until close cancels
 * that scope, after which logs keeps its last value.
 */
package com.dalrevo.facade

import com.selsadex.kotlin.logErrors
import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SkyhubLogsService(
    private val vehicleLog: Flow<VehicleLog.Event>,
) : AutoCloseable {

    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    /**
     * Starts empty, so collectors see an empty list before any event arrives.
     */
    private val _logs = MutableStateFlow<List<VehicleLog.Event>>(emptyList())

    val logs = _logs.asStateFlow()

    init {
        coroutineScope.launch {
            vehicleLog
                .filterNotNull()
                .filter { it.source == VehicleLog.Source.Skyhub }
                .collect { entry ->
                    // Newest first, keeping at most MAX_LOG_EVENTS entries
                    _logs.update {
                        // With 50 entries held, take(49) drops the oldest, so the size stays at 50
                        // or below.
                        listOf(entry) + it.take(MAX_LOG_EVENTS - 1)
                    }
                }
        }
    }

    /**
     * The scope is never recreated, so a closed instance cannot collect again.
     */
    override fun close() {
        coroutineScope.cancel()
    }

    companion object {
        private const val MAX_LOG_EVENTS = 50
    }
}
