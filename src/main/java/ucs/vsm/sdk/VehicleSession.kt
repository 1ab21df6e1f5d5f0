/*
 * Holds one vehicle's registration with the UCS facade, its telemetry and command id maps, and its
 * contract. It also serves as the coroutine scope for the session's work, which close cancels.
 */
package ucs.vsm.sdk

import com.dalrevo.vsm.telemetry.TelemetryField

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ucs.vsm.sdk.commands.Command
import ucs.vsm.sdk.vsm.facade.IUcsVsmFacade

internal class VehicleSession(
    val ucs: IUcsVsmFacade,
    val vehicle: Vehicle,
    val telemetryMap: Map<TelemetryField<*>, Int>,
    val commandById: Map<Int, Command>,
    val contract: DeviceContract
) : CoroutineScope {

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling its siblings, and uncaught
     * failures go to the logging handler.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Default + SupervisorJob() + VehicleSessionExceptionHandler()

    fun close() {
        cancel()
    }

    override fun toString(): String {
        return "VehicleSession(ucs=$ucs, registeredVehicle=$vehicle, telemetryMap=$telemetryMap, commandById=$commandById)"
    }

    companion object {
        val fieldIdNotCompatible = -99999
        val log: Logger = LoggerFactory.getLogger(VehicleSession::class.java)
    }
}
