package ucs.vsm.sdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.vsm.facade.IUcsVsmFacade

/**
 * Reports to [ucs] every change of a command's availability for [vehicle] until [mayExecute] ends
 * or the session's scope is cancelled.
 */
internal suspend fun runVehicleCommands(
    mayExecute: Flow<Pair<ExecutableCommand, Boolean>>,
    ucs: IUcsVsmFacade,
    vehicle: Vehicle,
    session: VehicleSession,
) = mayExecute
    .map { (command, may) -> CommandAvailability(command, may) }
    .collectCommandAvailability(ucs, vehicle, session)
