/*
 * Suspend contract for reading vehicle profiles, missions, routes, payload profiles and elevation
 * data, checking the license and reporting route transfers; calls may throw HciFacadeException,
 * and credentials come from a separate manager as a flow.
 */
package com.dalrevo.ucs.hci.facade

import com.dalrevo.ucs.proto.DomainProto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

interface IUcsHciFacade {
    data class Credentials(val login: String, val password: String) {
        companion object {
            val DEFAULT = Credentials("admin", "admin")
        }
    }

    interface CredentialsManager {
        val activeCredentials: Flow<Credentials>

        /**
         * The isNeedSave flag is supplied separately from the credentials themselves.
         */
        suspend fun updateCredentials(credentials: Credentials, isNeedSave: Boolean)
    }

    /**
     * Errors published to every collector of this shared stream.
     */
    val exception: SharedFlow<Throwable>

    @Throws(HciFacadeException::class)
    suspend fun isLicenseActivated(): Boolean

    @Throws(HciFacadeException::class)
    suspend fun getVehicleProfiles(): List<DomainProto.VehicleProfile>

    @Throws(HciFacadeException::class)
    suspend fun getMission(id: Int): DomainProto.Mission

    /**
     * Unlike the id overload, the name lookup's result is nullable.
     */
    @Throws(HciFacadeException::class)
    suspend fun getMission(name: String): DomainProto.Mission?

    @Throws(HciFacadeException::class)
    suspend fun getMissions(): List<DomainProto.Mission>

    @Throws(HciFacadeException::class)
    suspend fun getPayloadProfile(id: Int): DomainProto.PayloadProfile

    @Throws(HciFacadeException::class)
    suspend fun getRoute(id: Int): DomainProto.Route

    /**
     * The vararg may be empty, passing no platform codes.
     */
    @Throws(HciFacadeException::class)
    suspend fun getRoutes(missionId: Int, vararg vehiclePlatformCode: String): List<DomainProto.Route>

    @Throws(HciFacadeException::class)
    suspend fun processRoute(route: DomainProto.Route): DomainProto.ProcessedRoute

    @Throws(HciFacadeException::class)
    suspend fun getElevationData(minLat: Double, minLon: Double, maxLat: Double, maxLon: Double): List<DomainProto.ElevationData>

    @Throws(HciFacadeException::class)
    suspend fun reportRouteTransferred(routeId: Int)
}
