/*
 * Shows the vehicle map with Mapbox Compose. Map turns FlightController latitude and longitude
 * fields, which are in radians, into Locations through toLocation. It moves the camera to the
 * remote controller until the drone has a fix, then to the drone, and hands UI state, route points
 * and waypoint selection to MapContent. The path, track and location composables each draw one
 * overlay from MapViewModel flows or FlightController fields. The route lines stack through
 * belowLayerId beneath the drone layer. MapLayersDialog and getTitleByLayer key on the same four
 * Mapbox style URIs.
 */
package com.dalrevo.companion.widgets.map

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.extension.compose.MapboxMap
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.mapbox.maps.extension.compose.animation.viewport.rememberMapViewportState
import com.mapbox.maps.extension.compose.annotation.rememberIconImage
import com.mapbox.maps.extension.compose.annotation.generated.PointAnnotation
import com.mapbox.maps.extension.compose.annotation.generated.PointAnnotationGroup
import com.mapbox.maps.extension.compose.annotation.generated.PolylineAnnotationGroup
import com.mapbox.maps.extension.compose.style.MapStyle
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.components.dialog.DialogType
import com.dalrevo.companion.ui.components.dialog.ShowDialog
import com.dalrevo.companion.widgets.R
import com.dalrevo.companion.widgets.utils.listenDouble
import com.dalrevo.companion.widgets.utils.listenFloat
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.MapPhrase
import com.dalrevo.facade.route.Location
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.sample
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import kotlin.time.Duration.Companion.milliseconds

private const val MAPBOX_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN"
const val DRONE_LAYER_ID = "drone-layer-id"

private const val DEFAULT_MAP_CAMERA_ZOOM = 17.0

/**
 * With DRONE_LAYER_ID, these ids fix the stacking through the belowLayerId values used below, from
 * bottom to top: opened route, opened track, uploaded route, executed track, drone. The
 * composables repeat the same strings literally, so a rename must change both places.
 */
private const val OPENED_ROUTE_LINE_LAYER_ID = "opened-route-line-layer-id"
private const val OPENED_PROGRESS_ROUTE_LINE_LAYER_ID = "opened-progress-route-line-layer-id"
private const val EXECUTED_PROGRESS_ROUTE_LINE_LAYER_ID = "executed-progress-route-line-layer-id"
private const val UPLOADED_LINE_LAYER_ID = "uploaded_line-layer-id"

object MapComponent {

    @Composable
    fun Map(
        modifier: Modifier = Modifier,
        compactMode: Boolean = false,
        model: MapViewModel = viewModel()
    ) {

        val uiState = model.uiState.collectAsState()
        MapboxOptions.accessToken = "YOUR_MAPBOX_ACCESS_TOKEN"

        // remember keeps one combined flow across recompositions, so collection is not restarted.
        // The value stays null until both fields have emitted and both are non-null.
        val rcLocation by remember {
            combine(
                listenDouble<FlightController> { rcLatitudeField },
                listenDouble<FlightController> { rcLongitudeField },
                ::toLocation
            )
        }.collectAsState(null)

        val droneLocation by remember {
            combine(
                listenDouble<FlightController> { latitudeField },
                listenDouble<FlightController> { longitudeField },
                ::toLocation
            )
        }.collectAsState(null)

        // Local to this composable and separate from uiState.focusOnDrone: it stays false until
        // the first drone fix has centred the camera.
        var focusOnDrone by remember { mutableStateOf(false) }

        // The initializer runs once, when the state is created. At that point droneLocation still
        // holds the collectAsState initial null, so the camera starts at longitude 0, latitude 0
        // with the default zoom.
        val mapViewportState = rememberMapViewportState {
            val location = droneLocation
            setCameraOptions {
                center(location?.toPoint() ?: Point.fromLngLat(0.0, 0.0))
                if (location != null) {
                    zoom(17.0)
                }
                pitch(0.0)
            }
        }

        // Both helpers fetch their own MapViewModel through viewModel() rather than using the
        // model parameter; null means there is no route to draw.
        val openedPathPoints = getOpenedPathPoints()

        val uploadedPathPoints = getUploadedPathPoints()

        val waypointSelection = KoinJavaComponent.inject<WaypointSelectionController>(
            WaypointSelectionController::class.java
        )

        val selection = waypointSelection.value.selection.collectAsState()

        // Restarts whenever either location changes. While the drone has no fix, each new
        // controller position animates the camera centre there and keeps the zoom. For example,
        // with the controller known and the drone null the camera flies to the controller; once
        // the drone reports, this effect stops moving it.
        LaunchedEffect(rcLocation, droneLocation) {
            val location = rcLocation
            if (droneLocation == null && location != null) {
                mapViewportState.flyTo(
                    cameraOptions = CameraOptions.Builder()
                        .center(location.toPoint())
                        .build()
                )
            }
        }

        // setCameraOptions jumps without the flyTo animation and resets zoom to 17. In full mode,
        // fix A centres the camera and sets focusOnDrone, and fix B leaves the camera alone.
        LaunchedEffect(droneLocation) {
            val location = droneLocation ?: return@LaunchedEffect
            // Centre on the drone on its first fix, and on every fix while following it.
            if (compactMode || !focusOnDrone) {
                mapViewportState.setCameraOptions {
                    center(location.toPoint())
                    zoom(17.0)
                }
                // Later fixes recentre the map only in compact mode.
                focusOnDrone = true
            }
        }

        // Empty ornament slots keep the compass, scale bar, logo and attribution off the map.
        MapboxMap(
            modifier = modifier,
            compass = { },
            scaleBar = { },
            logo = { },
            attribution = { },
            mapViewportState = mapViewportState,
            style = {
                MapStyleContent(uiState)
            }
        ) {
            MapContent(
                uiState = uiState,
                mapViewportState = mapViewportState,
                isMiniWidget = compactMode,
                openedRoutePoints = openedPathPoints,
                uploadedPathPoints = uploadedPathPoints,
                selection = selection,
                selectionController = waypointSelection,
            )
        }
    }

    /**
     * collectAsState without an initial value reads a StateFlow, so the current value is returned
     * even on first composition.
     */
    @Composable
    private fun getUploadedPathPoints(model: MapViewModel = viewModel()): List<Point>? {
        return model.uploadedRouteWaypoints.collectAsState().value
    }

    @Composable
    private fun getOpenedPathPoints(model: MapViewModel = viewModel()): List<Point>? {
        return model.openedRouteWaypoints.collectAsState().value
    }

    /**
     * Draws the opened route as one dashed white line through all its waypoints, and draws nothing
     * when there are no points.
     */
    @Composable
    fun OpenedPath() {
        val openedPathPoints = getOpenedPathPoints() ?: return

        // Keyed on the point list, so the annotation is rebuilt only when the list changes.
        val openedPathLines = remember(openedPathPoints) {
            listOf(
                PolylineAnnotationOptions()
                    .withPoints(openedPathPoints)
            )
        }

        val openedPathLayerIds = AnnotationConfig(
            belowLayerId = "opened-progress-route-line-layer-id",
            layerId = "opened-route-line-layer-id",
            sourceId = "opened-route-line-layer-id"
        )

        PolylineAnnotationGroup(
            annotations = openedPathLines,
            annotationConfig = openedPathLayerIds
        ) {
            this.lineColor = Color.White
            this.lineWidth = 2.0
            // Dash lengths scale with line width, so at width 2 this draws 6-unit dashes with
            // 4-unit gaps.
            this.lineDasharray = listOf(
                3.0,
                2.0
            )
        }
    }

    @Composable
    fun OpenedPathTrack(model: MapViewModel = viewModel()) {
        val openedRouteTrackPath by model.openedRouteTrackPath.collectAsState(null)

        val executingRouteTrackPath = model.executingRouteTrackPath.collectAsState(null).value

        // Both flows are collected before this check, and any executing track hides the opened
        // track entirely.
        if (executingRouteTrackPath != null) {
            return
        }

        val openedRouteTrackPath2 = openedRouteTrackPath ?: return

        val openedRouteTrackPointsLines = remember(openedRouteTrackPath2) {
            listOf(
                PolylineAnnotationOptions()
                    .withPoints(openedRouteTrackPath2.locations.map {
                        it.toPoint()
                    })
            )
        }

        // Places the opened track above the opened route and beneath the uploaded route.
        val openedRouteTrackPointsLayerIds = AnnotationConfig(
            belowLayerId = "uploaded_line-layer-id",
            layerId = "opened-progress-route-line-layer-id",
            sourceId = "opened-progress-route-line-layer-id"
        )

        PolylineAnnotationGroup(
            annotations = openedRouteTrackPointsLines,
            annotationConfig = openedRouteTrackPointsLayerIds
        ) {
            this.lineColor = Color.Green
            this.lineWidth = 2.0
        }
    }

    /**
     * Draws the uploaded waypoints as a solid white line beneath the executed track.
     */
    @Composable
    fun UploadedPath() {
        val uploadedPathPoints = getUploadedPathPoints() ?: return

        val uploadedPathLines = remember(uploadedPathPoints) {
            listOf(
                PolylineAnnotationOptions()
                    .withPoints(uploadedPathPoints)
            )
        }

        val uploadedPathLayerIds = AnnotationConfig(
            belowLayerId = "executed-progress-route-line-layer-id",
            layerId = "uploaded_line-layer-id",
            sourceId = "uploaded_line-layer-id"
        )

        PolylineAnnotationGroup(
            annotations = uploadedPathLines,
            annotationConfig = uploadedPathLayerIds
        ) {
            this.lineColor = Color.White
            this.lineWidth = 2.0
        }
    }

    /**
     * Draws a green track beneath the drone icon. It prefers the uploaded route's track, falls
     * back to the executing track and draws nothing if both are null.
     */
    @Composable
    fun UploadedPathTrack(model: MapViewModel = viewModel()) {
        // Built inside remember so the same sampled pipeline survives recompositions. sample(500)
        // passes on only the latest executing track every 500 ms, so ten updates within one window
        // give one redraw.
        val executingRouteTrackPath by remember {
            model.executingRouteTrackPath.sample(500)
        }.collectAsState(null)

        // A non-null uploaded track is always used, however often the executing track changes.
        val uploadedRouteTrackPath = remember {
            model.uploadedRouteTrackPath
        }.collectAsState(null).value ?: executingRouteTrackPath ?: return

        val uploadedRouteTrackPointsLines = remember(uploadedRouteTrackPath) {
            listOf(
                PolylineAnnotationOptions()
                    .withPoints(uploadedRouteTrackPath.locations.map {
                        it.toPoint()
                    })
            )
        }

        val uploadedRouteTrackPointsLayerIds = AnnotationConfig(
            belowLayerId = "drone-layer-id",
            layerId = "executed-progress-route-line-layer-id",
            sourceId = "executed-progress-route-line-layer-id"
        )

        PolylineAnnotationGroup(
            annotations = uploadedRouteTrackPointsLines,
            annotationConfig = uploadedRouteTrackPointsLayerIds
        ) {
            this.lineColor = Color.Green
            this.lineWidth = 2.0
        }
    }

    /**
     * Marks the remote controller once both coordinates are known, using its own combined flow
     * rather than the one in Map.
     */
    @Composable
    fun RcLocation() {
        val rcLocation = remember {
            combine(
                listenDouble<FlightController> { rcLatitudeField },
                listenDouble<FlightController> { rcLongitudeField },
                ::toLocation
            )
        }.collectAsState(null).value
            ?: return

        val rcIcon = rememberIconImage(MapMarker.Rc.symbolId, painterResource(MapMarker.Rc.drawableRes))

        PointAnnotation(
            point = rcLocation.toPoint()
        ) {
            iconImage = rcIcon
        }
    }

    @Composable
    fun DroneLocation(
        mapViewportState: MapViewportState,
        isMiniWidget: Boolean,
        model: MapViewModel = viewModel()
    ) {
        val uiState by model.uiState.collectAsState()
        // Latitude, longitude and heading form one Aircraft, sampled every 200 ms, so the icon
        // moves at most five times a second.
        val aircraft by remember {
            combine(
                listenDouble<FlightController> { latitudeField },
                listenDouble<FlightController> { longitudeField },
                listenFloat<FlightController> { headingField }
            ) { lat, lon, heading ->
                MapViewModel.Aircraft(
                    location = toLocation(lat, lon),
                    heading = heading
                )
            }.sample(200.milliseconds)
        }.collectAsState(null)
        // A null value returns early, which also keeps the LaunchedEffect below out of
        // composition. When a fix first arrives, or returns after a gap, the effect enters
        // composition and runs once even though focusOnDrone did not change.
        val point = aircraft?.location?.toPoint() ?: return
        val heading = aircraft?.heading ?: return

        val droneIcon = rememberIconImage(MapMarker.Drone.symbolId, painterResource(MapMarker.Drone.drawableRes))

        PointAnnotationGroup(
            annotations = listOf<PointAnnotationOptions>(
                PointAnnotationOptions()
                    .withPoint(point)
            ),
            annotationConfig = AnnotationConfig(
                layerId = "drone-layer-id",
                sourceId = "drone-layer-id"
            )
        ) {
            iconImage = droneIcon
            // The heading is in radians, so π/2 becomes 90°. MAP alignment keeps the rotation
            // relative to north as the map turns.
            iconRotate = Math.toDegrees(heading.toDouble())
            iconRotationAlignment = IconRotationAlignment.MAP
            // Together these keep the drone drawn when it collides with other symbols and stop it
            // from hiding them.
            iconAllowOverlap = true
            iconIgnorePlacement = true
        }

        // This re-runs only when uiState.focusOnDrone changes, not on every position update. It
        // centres the full map on the point from that composition.
        LaunchedEffect(uiState.focusOnDrone) {
            mapViewportState.easeToDrone(isMiniWidget, point)
        }
    }

    /**
     * Marks the home point from the home-location fields, which are in radians like the others,
     * and draws nothing until both are known.
     */
    @Composable
    fun HomeLocation() {
        val location = remember {
            combine(
                listenDouble<FlightController> { homeLocationFields.latitudeField },
                listenDouble<FlightController> { homeLocationFields.longitudeField },
                ::toLocation
            )
        }.collectAsState(null).value ?: return
        val point = location.toPoint()
        val homeLocationIcon = rememberIconImage(MapMarker.Home.symbolId, painterResource(MapMarker.Home.drawableRes))

        PointAnnotation(
            point = point
        ) {
            iconImage = homeLocationIcon
        }

    }

    /**
     * Passes DialogController's value and DialogType.MapLayer to ShowDialog. Its content invokes
     * the lambda that MapLayersDialogFrame returns for the model and the style map.
     */
    @Composable
    fun MapLayersDialog(model: MapViewModel = viewModel()) {
        // Maps each style URI to a preview drawable, and mapOf keeps the written order. Titles
        // resolve only if these URIs match getTitleByLayer exactly.
        val godList = mapOf(
            "mapbox://styles/mapbox/satellite-v9" to R.drawable.map_satellite,
            "mapbox://styles/mapbox/streets-v12" to R.drawable.map_normal,
            "mapbox://styles/mapbox/satellite-streets-v12" to R.drawable.map_hybrid,
            "mapbox://styles/mapbox/outdoors-v12" to R.drawable.map_terrain
        )

        val dialogController = KoinJavaComponent.inject<DialogController>(DialogController::class.java)
        ShowDialog(
            dialogController.value,
            DialogType.MapLayer
        ) {
            MapLayersDialogFrame(
                dialogController,
                model,
                godList
            )(it)
        }
    }

    /**
     * Any string outside the four URIs is logged at debug level and gives null. For example,
     * streets-v12 yields the MapPhrase.MapboxStreets text.
     */
    fun getTitleByLayer(layer: String): String? {
        return when (layer) {
            "mapbox://styles/mapbox/satellite-streets-v12" -> {
                MapPhrase.SatelliteStreets.getLocalized()
            }

            "mapbox://styles/mapbox/outdoors-v12" -> {
                MapPhrase.Outdoors.getLocalized()
            }

            "mapbox://styles/mapbox/satellite-v9" -> {
                MapPhrase.Satellite.getLocalized()
            }

            "mapbox://styles/mapbox/streets-v12" -> {
                MapPhrase.MapboxStreets.getLocalized()
            }

            else -> {
                Timber.d("Unknown layer: $layer")
                null
            }
        }
    }

    /**
     * Reads both arguments as radians and gives null if either is missing, so (0.7, null) gives
     * null. As the combine transform, it keeps every position flow here at null until both fields
     * have values.
     */
    internal fun toLocation(lat: Double?, lon: Double?): Location? {
        if (lat == null) {
            return null
        }
        if (lon == null) {
            return null
        }
        return Location.fromRadians(lat, lon)
    }

    /**
     * Pairs each marker's image id, which rememberIconImage registers, with the drawable shown for
     * it.
     */
    private sealed class MapMarker(val symbolId: String, @DrawableRes val drawableRes: Int) {

        data object Rc : MapMarker("RC_ICON_ID", R.drawable.ic_map_user_location) {
            override fun toString(): String {
                return "Rc"
            }
        }

        data object Drone : MapMarker("DRONE_ICON_ID", R.drawable.ic_map_vehicle2) {
            override fun toString(): String {
                return "Drone"
            }
        }

        data object Home : MapMarker("HOME_ICON_ID", R.drawable.ic_home_location) {
            override fun toString(): String {
                return "Home"
            }
        }
    }
}
