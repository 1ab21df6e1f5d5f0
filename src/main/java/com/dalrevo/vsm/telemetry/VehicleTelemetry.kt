/*
 * Owns a vehicle's subsystems together with the telemetry flow, log and coroutine scope they
 * share. Each subsystem is built by a factory, given a context wired to these shared objects, and
 * then registered. close cancels the scope before shutting the subsystems down.
 */
package com.dalrevo.vsm.telemetry

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow

abstract class VehicleTelemetry : Iterable<Subsystem>, AutoCloseable {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and uncaught
     * errors are logged instead of propagated.
     */
    internal val coroutineScope = CoroutineScope(SupervisorJob() + CoroutineExceptionHandler { coroutineContext, exception -> logger.error("Unhandled error.", exception) })
    private val subsystems = mutableSetOf<Subsystem>()
    private val mutableFlow = TelemetryBufferFlow()

    val flow: Flow<TelemetryValue<*>> = mutableFlow
    val vehicleLog = VehicleLog()

    fun <T: Subsystem> subsystem(factory: () -> T): T {
        val instance = factory();
        // The same buffer serves as both the target and the collector for every subsystem.
        val context = object : Subsystem.Context {
            override val targetFlow = mutableFlow
            override val collector = mutableFlow
            override val collectingScope = coroutineScope
            override val vehicleLog = this@VehicleTelemetry.vehicleLog
        }
        // initialize runs before the duplicate check, so an instance that is already registered is
        // initialized again before the check throws.
        instance.initialize(context)
        check(subsystems.add(instance)) { "Subsystem '$instance' is already registered." }
        return instance
    }

    override fun iterator(): Iterator<Subsystem> = subsystems.iterator()

    /**
     * Coroutines are cancelled first so no collector keeps running while subsystems close, and
     * onClose runs last.
     */
    override fun close() {
        coroutineScope.cancel()

        subsystems.filterIsInstance<AutoCloseable>().forEach { it.close() }
        onClose()
    }

    @Throws(InterruptedException::class)
    protected open fun onClose() {
    }
}
