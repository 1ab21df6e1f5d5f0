/*
 * Describes a vehicle. Each instance takes a process-wide id from a shared counter and records its
 * creation time, but equality and hashing depend on the serial number alone.
 */
package ucs.vsm.sdk

import com.dalrevo.vsm.telemetry.VehicleTelemetry

import java.util.concurrent.atomic.AtomicInteger

import ucs.vsm.sdk.model.VehiclePlatform
import ucs.vsm.sdk.model.VehicleType

public class Vehicle(
    public val platform: VehiclePlatform,
    public val vehicleType: VehicleType,
    public val sn: String,
    public val telemetry: VehicleTelemetry
) {
    public val id: Int = vehicleIdCounter.incrementAndGet()
    public val beginOfEpoch: Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Vehicle

        // Two instances with the same sn are equal even though their ids differ.
        return sn == other.sn
    }

    override fun hashCode(): Int {
        return sn.hashCode()
    }

    override fun toString(): String {
        return "$platform (sn='$sn')"
    }

    public companion object {
        private val vehicleIdCounter = AtomicInteger(0)
    }
}
