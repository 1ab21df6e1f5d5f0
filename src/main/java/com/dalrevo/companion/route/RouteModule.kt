/*
 * Builds a Koin module of six route-storage singletons. Each one is bound to its file-backed class
 * and to its interface, so injecting either type gives the same instance. Only the mission,
 * route-info and migrator singletons get the localRouteStorage directory.
 */
package com.dalrevo.companion.route

import com.dalrevo.companion.route.elevation.ElevationRepository
import com.dalrevo.companion.route.elevation.FileElevationRepository
import com.dalrevo.companion.route.repository.FileMissionRepository
import com.dalrevo.companion.route.repository.FileRouteDetailsRepository
import com.dalrevo.companion.route.repository.FileRouteInfoRepository
import com.dalrevo.companion.route.repository.FileRouteStorageMigrator
import com.dalrevo.companion.route.repository.FileTrackRepository
import java.io.File
import org.koin.dsl.bind
import org.koin.dsl.module

fun routeModule(localRouteStorage: File) = module {
    single { FileMissionRepository(localRouteStorage) } bind FileMissionRepository::class bind MissionRepository::class
    single { FileRouteInfoRepository(localRouteStorage) } bind FileRouteInfoRepository::class bind RouteInfoRepository::class
    single { FileRouteStorageMigrator(localRouteStorage) } bind FileRouteStorageMigrator::class bind RouteStorageMigrator::class

    // These three are built without the storage directory. Koin creates each on first request and
    // reuses it afterwards.
    single { FileRouteDetailsRepository() } bind FileRouteDetailsRepository::class bind RouteDetailsRepository::class
    single { FileElevationRepository() } bind FileElevationRepository::class bind ElevationRepository::class
    single { FileTrackRepository() } bind FileTrackRepository::class bind TrackRepository::class
}
