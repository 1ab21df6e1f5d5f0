/*
 * Feeds RC position fixes from the platform GPS and network providers, each registered only if the
 * device has it, to a LocationUpdateHandler in radians. Registration happens in the constructor,
 * and each fix runs the handler in its own background coroutine; close unregisters the listener
 * and cancels handler calls still running.
 */
package com.dalrevo.companion.providers

import android.location.LocationManager

import androidx.core.location.LocationListenerCompat

import com.dalrevo.companion.utils.log.logErrors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import timber.log.Timber

class RcLocationProvider(
    private val locationManager: LocationManager,
    private val handler: LocationUpdateHandler
) : AutoCloseable {
    companion object {
        private const val MINIMAL_DISTANCE_GPS_PROVIDER = 1.0f    // in meters

        private const val MINIMAL_DISTANCE_NET_PROVIDER = 0.0f    // in meters

        private const val MINIMAL_TIME_INTERVAL_UPDATE = 5000L  // in milliseconds
    }

    /**
     * SupervisorJob keeps one failing handler call from cancelling the scope, so later fixes still
     * get through.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + logErrors())


    private val rcLocationListener = LocationListenerCompat { location ->
        coroutineScope.launch {
            Timber.d("Received new RC location from android service: [${location.latitude}, ${location.longitude}].")
            // Android gives degrees, so a latitude of 45.0 reaches the handler as about 0.785.
            handler.handleRcLocationUpdate(Math.toRadians(location.latitude), Math.toRadians(location.longitude))
        }
    }

    init {
        if (locationManager.allProviders.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                MINIMAL_TIME_INTERVAL_UPDATE,
                MINIMAL_DISTANCE_GPS_PROVIDER,
                rcLocationListener,
            )
        }

        // A zero minimum distance requests network fixes on the time interval alone, whereas GPS
        // fixes also need 1 m of movement.
        if (locationManager.allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                MINIMAL_TIME_INTERVAL_UPDATE,
                MINIMAL_DISTANCE_NET_PROVIDER,
                rcLocationListener,
            )
        }

        Timber.d("RC Location Provider created.")
    }


    interface LocationUpdateHandler {
        // Coordinates are in radians.
        suspend fun handleRcLocationUpdate(lat: Double, lon: Double)
    }

    /**
     * Removing updates first stops new callbacks; cancelling then stops handler calls still in
     * progress.
     */
    override fun close() {
        locationManager.removeUpdates(rcLocationListener)
        coroutineScope.cancel()
        Timber.d("RC Location Provider closed.")
    }

}
