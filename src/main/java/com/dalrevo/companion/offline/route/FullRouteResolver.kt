/*
 * Maps an uploaded route number to a stored route with its mission actions and built path, and
 * keeps the last result in a one-entry cache guarded by one lock. resolve fills the cache,
 * resolvePath returns the path that resolve stored, and invalidate clears the cache so the next
 * call reads the repositories again.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.RouteDetailsRepository
import com.dalrevo.companion.route.RouteInfoRepository
import com.dalrevo.companion.widgets.map.IFullRouteResolver
import com.dalrevo.facade.buildPath
import com.dalrevo.facade.vehicle.route.Path
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber
import java.util.UUID

internal class FullRouteResolver : IFullRouteResolver {
    private val routeInfoRepository: RouteInfoRepository by inject(RouteInfoRepository::class.java)
    private val routeDetailsRepository: RouteDetailsRepository by inject(RouteDetailsRepository::class.java)
    private val routeLibrary: RouteLibrary by inject(RouteLibrary::class.java)

    /**
     * These three fields are written together under lock, so the GUID always belongs to the route
     * and path beside it, or all three are null.
     */
    private var cachedRouteGuid: UUID? = null
    private var cachedRoute: Route? = null
    private var cachedPath: Path? = null
    private val lock = Any()

    override fun resolve(uploadedRouteId: Int): Route? {
        synchronized(lock) {
            // An uploaded ID with no library entry returns null and leaves the cache untouched.
            val routeId = routeLibrary.getRouteId(uploadedRouteId) ?: return null
            // A repeated GUID skips both repository reads, and a new GUID replaces the single
            // cached entry.
            if (cachedRouteGuid == routeId) return cachedRoute
            val route = try {
                val router = routeInfoRepository.getByGuid(routeId)
                if (router == null) return null
                router.setAllMissionActions(routeDetailsRepository.get(router))
                router
            } catch (e: Exception) {
                Timber.w("Cannot resolve route $routeId. Message: ${e.message}")
                return null
            }

            val path = route.buildPath()
            cachedRouteGuid = routeId
            cachedRoute = route
            cachedPath = path

            return route
        }
    }

    override fun resolvePath(uploadedRouteId: Int): Path? {
        synchronized(lock) {
            // resolve takes lock again, which works because JVM monitors are reentrant, and
            // holding it across both steps stops another thread from swapping cachedPath in
            // between.
            if (resolve(uploadedRouteId) != null) return cachedPath
        }
        return null
    }

    override fun invalidate() {
        synchronized(lock) {
            cachedRouteGuid = null
            cachedRoute = null
            cachedPath = null
        }
    }
}
