/*
 * Suspends while collecting the flow and reports each availability update to UCS for the vehicle.
 */
package ucs.vsm.sdk

import kotlinx.coroutines.flow.Flow

import ucs.vsm.sdk.vsm.facade.IUcsVsmFacade

internal suspend fun Flow<CommandAvailability>.collectCommandAvailability(
    facade: IUcsVsmFacade,
    vehicle: Vehicle,
    session: VehicleSession
) = collect(CommandAvailabilityCollector(facade, vehicle, session))
