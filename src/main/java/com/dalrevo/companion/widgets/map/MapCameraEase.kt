/*
 * Centres the mini widget's map on the aircraft by combining two values taken from the injected
 * RcLink's aircraft stream into a location, then easing the camera there at zoom 17. A new
 * aircraft emission restarts both inner flows through transformLatest. Only the first combined
 * value is used.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.animation.easeTo
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import org.koin.java.KoinJavaComponent

// Centres the mini widget's map on the aircraft, waiting at most a second for its position.
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun easeCameraToAircraft(view: MapView, isMiniWidget: Boolean) {
    // Full-size maps keep their camera; only the mini widget is eased.
    if (!isMiniWidget) return

    // Null means no combined value arrived within the second, so the camera is not moved.
    val location = withTimeoutOrNull(1.seconds) {
        combine(
            KoinJavaComponent.inject<RcLink>(RcLink::class.java).value.listenAircraft().transformLatest { listenDouble(it) },
            KoinJavaComponent.inject<RcLink>(RcLink::class.java).value.listenAircraft().transformLatest {
                val flow = if (it != null) {
                    // Only the first FlightController among the aircraft's items supplies the
                    // second value; without one, nullDoubleFlow is used instead.
                    val controller = it.filterIsInstance<FlightController>().firstOrNull()
                    if (controller == null) {
                        nullDoubleFlow()
                    } else {
                        LongitudeFlow(it.flow, controller)
                            .map { (it as TelemetryValue.DoubleValue).value }
                    }
                } else {
                    // With no aircraft, a single null is still emitted so that combine can produce
                    // a value.
                    flow { emit(null) }
                }

                emitAll(flow)
            },
            MapComponent::toLocation
        ).first()
    }

    if (location != null) {
        val mapboxMap = view.mapboxMap
        val cameraOptions = CameraOptions.Builder()
            .center(location.toPoint())
            .zoom(17.0)
            .build()
        mapboxMap.easeTo(cameraOptions)
    }
}
