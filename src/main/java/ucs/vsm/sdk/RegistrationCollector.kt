/*
 * Reconciles sessions held by the facade with each collected snapshot of vehicles and connection
 * state. On a connected state it installs a command handler if none is set, drops sessions tied to
 * another link, registers vehicles lacking a session and unregisters sessions whose vehicle left
 * the set. On a lost connection it closes every session and empties the set. Each vehicle's
 * failure is logged on its own, so the rest still proceed.
 */
package ucs.vsm.sdk

import kotlinx.coroutines.flow.FlowCollector

import org.slf4j.event.Level

import ucs.vsm.sdk.vsm.facade.ConnectionState

internal class RegistrationCollector(private val facade: UcsFacadeImpl) : FlowCollector<CollectedValues> {
    override suspend fun emit(value: CollectedValues) {
        UcsFacadeImpl.logger.atLevel(Level.TRACE).log { "Collected new values: {'vehicles'=${value.vehicles}, 'connection'=${value.connection}, 'trigger'=${value.trigger}, 'registeredVehicles'=${facade.registeredOnUcs}}." }
        when (val connection = value.connection) {
            is ConnectionState.Connected -> {
                connection.ucs.apply {
                    if (commandHandler == null) commandHandler = facade.commandHandler()
                }

                // Sessions of an earlier connection are closed and dropped, also when the drop in
                // between was conflated away (a station taking over, a quick reconnect).
                facade.registeredOnUcs.filter { it.ucs != connection.ucs }.forEach { it.close(); facade.registeredOnUcs -= it }
                // Built after stale sessions go, so vehicles of an earlier link register again on
                // this one.
                val registeredVehicles = facade.registeredOnUcs.map { session -> session.vehicle }.toSet()
                (value.vehicles - registeredVehicles).forEach { vehicle ->
                    try {
                        // Only a successful call adds a session; a throwing one leaves the vehicle
                        // to retry next emission.
                        facade.registeredOnUcs += with(facade) { connection.ucs.registerVehicle(vehicle) }
                        facade._events.emit(UcsFacade.Event.VehicleRegistered(vehicle.sn))
                    } catch (e: Throwable) {
                        UcsFacadeImpl.logger.error("Failed to register vehicle #${vehicle.sn}.", e)
                        facade._events.emit(UcsFacade.Event.VehicleRegistrationFailed(vehicle.sn, e))
                    }
                }

                // Unregister removed vehicles.
                val session = facade.registeredOnUcs.filter { session -> session.vehicle !in value.vehicles }
                session.forEach { session ->
                    try {
                        facade.unregister(session)
                        // Dropped only once unregister succeeds; after a failure the session stays
                        // and is retried next emission.
                        facade.registeredOnUcs -= session
                    } catch (e: Throwable) {
                        UcsFacadeImpl.logger.error("Failed to unregister vehicle #${session.vehicle.sn}.", e)
                    }
                }
            }

            ConnectionState.NotConnected -> {
                // Sessions are closed and dropped without unregister calls; on reconnect every
                // vehicle registers again.
                facade.registeredOnUcs.forEach { it.close() }
                if (facade.registeredOnUcs.isNotEmpty()) facade.registeredOnUcs = emptySet()
            }
        }
    }
}
