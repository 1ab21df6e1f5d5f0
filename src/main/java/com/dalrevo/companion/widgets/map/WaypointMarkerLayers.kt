/*
 * Draws route waypoints on a Mapbox map in Compose as small white dots, transparent tap circles
 * and text labels, after WaypointGrouping splits the waypoints into groups and singles. Tapping a
 * group label opens a fan: the group's members animate out from the group point to ring positions
 * a fixed pixel radius away, joined by spokes, and their labels are drawn without collision.
 * Camera subscriptions hide labels below a zoom threshold and keep the fan radius constant on
 * screen. When a label layer id is given, each idle map checks whether the open group's label is
 * still rendered and collapses the group if not. The opened-route entry point supports selection,
 * while the uploaded-route one only displays and is hidden during a selection.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.QueriedRenderedFeature
import com.mapbox.maps.extension.compose.MapEffect
import com.mapbox.maps.extension.compose.annotation.IconImage
import com.mapbox.maps.extension.compose.annotation.rememberIconImage
import com.mapbox.maps.extension.compose.annotation.generated.CircleAnnotationGroup
import com.mapbox.maps.extension.compose.annotation.generated.PointAnnotationGroup
import com.mapbox.maps.extension.compose.annotation.generated.PolylineAnnotationGroup
import com.mapbox.maps.extension.style.layers.properties.generated.IconTextFit
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.selsadex.math.linearInterpolation
import com.dalrevo.companion.ui.components.theme.onSurfaceLight
import com.dalrevo.companion.widgets.R
import kotlinx.coroutines.awaitCancellation

/**
 * Passed only by the opened route; CollapseGroupWhenLabelHidden queries rendered features in this
 * layer, so the uploaded route, which has no layer id, never auto-collapses a group.
 */
private const val OPENED_ROUTE_LABEL_LAYER_ID = "opened-route-label-layer-id"

/**
 * Tap circles are fully transparent but 18 px in radius, far wider than the 2.5 px dots, so they
 * enlarge the touch target without being seen.
 */
private const val TAP_AREA_RADIUS = 18.0
private const val TAP_AREA_OPACITY = 0.0

private const val WAYPOINT_DOT_RADIUS = 2.5
private const val WAYPOINT_DOT_STROKE_WIDTH = 1.0
private const val WAYPOINT_DOT_STROKE_ALPHA = 0.4f

private const val WAYPOINT_LABEL_OPACITY = 0.75
private const val WAYPOINT_LABEL_TEXT_SIZE = 12.0
private const val WAYPOINT_LABEL_HALO_WIDTH = 1.0
private const val WAYPOINT_LABEL_HALO_BLUR = 1.0
/**
 * Given as iconTextFitPadding, which Mapbox reads as top, right, bottom, left, so the label
 * background extends 2 px vertically and 6 px horizontally past the text.
 */
private val WAYPOINT_LABEL_TEXT_FIT_PADDING = listOf(2.0, 6.0, 2.0, 6.0)
private val WAYPOINT_LABEL_FONT = listOf("Open Sans Bold", "Arial Unicode MS Bold")

/**
 * Converted to meters at the group's latitude in fanPointsAt, so the fan keeps the same on-screen
 * size at any zoom.
 */
private const val WAYPOINT_FAN_RADIUS_PIXELS = 45.0
private const val WAYPOINT_FAN_SPOKE_WIDTH = 1.5
private const val WAYPOINT_FAN_ANIMATION_MILLIS = 220

// Zoom threshold below which labels are hidden.
private const val WAYPOINT_LABEL_MIN_ZOOM = 13.0

// zOrder of labels representing groups of waypoints.
// Must be less than zOrder of any single waypoint label.
private const val GROUP_LABEL_SORT_KEY = 0.0

/**
 * Used only by the selected-icon layer in AlwaysVisibleLabels; every other label layer uses the
 * 0.75 default.
 */
private const val WAYPOINT_SELECTED_LABEL_OPACITY = 0.7

@Composable
fun OpenedRouteWaypointMarkers(
    selection: WaypointSelectionController.Selection?,
    onWaypointSelected: (Int) -> Unit,
    model: MapViewModel = viewModel(),
) {
    // Draws nothing while the flow's value is null.
    val waypoints =
        model.openedRouteWaypointNumbers
            .collectAsState()
            .value
            ?: return
    // Without a selection the callback is null, so no tap areas are created and label taps can
    // still toggle groups but never select a waypoint.
    RouteWaypointMarkers(
        waypoints = waypoints,
        labelLayerId = OPENED_ROUTE_LABEL_LAYER_ID,
        selectedNumber = selection?.waypointNumber,
        onWaypointSelected = if (selection != null) onWaypointSelected else null,
    )
}

@Composable
fun UploadedRouteWaypointMarkers(
    selection: WaypointSelectionController.Selection?,
    model: MapViewModel = viewModel(),
) {
    // Markers are not shown when any waypoint is selected.
    if (selection != null) {
        return
    }
    val waypoints =
        model.uploadedRouteWaypointNumbers
            .collectAsState()
            .value
            ?: return
    // Defaults mean no label layer id, so no auto-collapse, and no selection callback, so no tap
    // areas.
    RouteWaypointMarkers(waypoints)
}

@Composable
private fun RouteWaypointMarkers(
    waypoints: List<WaypointNumber>,
    labelLayerId: String? = null,
    selectedNumber: Int? = null,
    onWaypointSelected: ((Int) -> Unit)? = null,
) {
    if (waypoints.isEmpty()) {
        return
    }
    // Keyed on the list, so grouping reruns only when the waypoints change.
    val markers =
        remember(waypoints) {
            WaypointGrouping.group(waypoints)
        }
    val labelIcon = rememberIconImage(R.drawable.ic_route_waypoint_label)
    val labelSelectedIcon = rememberIconImage(R.drawable.ic_route_waypoint_label_selected)
    // Filled once the map view exists; toggleGroup needs it to size the fan and ignores taps until
    // then.
    val mapRef = remember { mutableStateOf<MapboxMap?>(null) }
    MapEffect(Unit) {
        mapRef.value = it.mapboxMap
    }
    // Both are keyed on markers, so regrouping drops any open group and fan.
    val openedGroup = remember(markers) { mutableStateOf<Int?>(null) }
    val openedFan = remember(markers) { mutableStateOf<WaypointFan?>(null) }

    // Closing clears only openedGroup and leaves openedFan set, so fanWaypointsAsState can animate
    // the same fan back to its center instead of removing it at once.
    fun toggleGroup(groupIndex: Int) {
        if (openedGroup.value == groupIndex) {
            // Collapse opened group.
            openedGroup.value = null
        } else {
            val group = markers.groups.getOrNull(groupIndex) ?: return
            val map = mapRef.value ?: return
            // Open new group collapsing the previous one.
            openedFan.value = fanAt(map, group)
            openedGroup.value = groupIndex
        }
    }

    // Touching a label toggles a group when it belongs to one,
    // selects a single waypoint when it is selectable,
    // does nothing otherwise.
    fun onMarkerTap(tap: Point): Boolean {
        // Groups are checked first, so a tap that matches a group never selects a waypoint;
        // returning true consumes the click.
        val groupIndex = markers.groupIndexAt(tap)
        if (groupIndex >= 0) {
            toggleGroup(groupIndex)
            return true
        }
        if (onWaypointSelected != null) {
            val waypointNumber = markers.selectableNumberAt(tap)
            if (waypointNumber != null) {
                onWaypointSelected(waypointNumber)
                return true
            }
        }
        return false
    }

    val labelsVisible = areWaypointLabelsVisible()
    // Collapse the opened group once its label is no longer rendered.
    val opened = openedGroup.value
    CollapseGroupWhenLabelHidden(opened?.let { markers.groups.getOrNull(it) }, labelLayerId) {
        openedGroup.value = null
    }
    // Group labels followed by the labels of single waypoints.
    val labels =
        remember(markers) {
            markers.groups.map { group ->
                labelAnnotation(group.point, group.label)
                    .withSymbolSortKey(GROUP_LABEL_SORT_KEY)
            } +
                markers.singles.map { waypoint ->
                    labelAnnotation(waypoint.point, waypoint.number.toString())
                        .withSymbolSortKey(waypoint.number.toDouble())
                }
        }
    // The animated member positions of the current fan; the list is empty while the fan is fully
    // retracted.
    val fanWaypoints = fanWaypointsAsState(openedFan.value, opened != null)
    WaypointDots(markers.points)
    if (onWaypointSelected != null) {
        TapAreas(markers.points, ::onMarkerTap)
    }
    FanSpokes(openedFan.value?.group?.point, fanWaypoints)
    // Zooming out below 13 empties this layer, so the idle query in CollapseGroupWhenLabelHidden
    // finds no group label and collapses the open group.
    WaypointLabelLayer(
        if (labelsVisible) labels else emptyList(),
        labelIcon,
        avoidOverlap = true,
        layerId = labelLayerId,
        onTap = ::onMarkerTap,
    )
    // The selected waypoint, when it is not inside a group, and the fan members are drawn here
    // regardless of zoom; selection from the fan goes through markers.isSelectable.
    AlwaysVisibleLabels(
        selected = markers.ungroupedWaypoint(selectedNumber),
        fanWaypoints = fanWaypoints,
        selectedNumber = selectedNumber,
        labelIcon = labelIcon,
        selectedIcon = labelSelectedIcon,
        onSelect =
            onWaypointSelected?.let { select ->
                { number: Int ->
                    if (markers.isSelectable(number)) {
                        select(number)
                    }
                }
            },
    )
}

@Composable
private fun AlwaysVisibleLabels(
    selected: WaypointNumber?,
    fanWaypoints: State<List<WaypointNumber>>,
    selectedNumber: Int?,
    labelIcon: IconImage,
    selectedIcon: IconImage,
    onSelect: ((Int) -> Unit)? = null,
) {
    val fan = fanWaypoints.value
    // Matches the tap by exact point equality against the current animated positions, which are
    // the points the fan labels and tap areas were built from.
    val onTap =
        onSelect?.let { select ->
            { tap: Point ->
                val number = fan.find { it.point == tap }?.number
                if (number != null) {
                    select(number)
                    true
                } else {
                    false
                }
            }
        }
    // Splits the fan so the selected member uses the selected icon; the other members keep the
    // normal icon.
    val (selectedFansFan, notSelectedFan) =
        fan.partition { it.number == selectedNumber }

    // Overlap is allowed so every fan label shows even on top of its group label and the other
    // labels.
    WaypointLabelLayer(
        labelAnnotations(notSelectedFan),
        labelIcon,
        avoidOverlap = false,
        onTap = onTap,
    )
    WaypointLabelLayer(
        labelAnnotations(selectedFansFan + listOfNotNull(selected)),
        selectedIcon,
        avoidOverlap = false,
        opacity = WAYPOINT_SELECTED_LABEL_OPACITY,
        onTap = onTap,
    )

    // With a null onTap, clicks on these circles return false and are not consumed.
    TapAreas(fan.map { it.point }, onTap)
}

@Composable
private fun areWaypointLabelsVisible(): Boolean {
    // Starts visible until the map effect reads the real zoom.
    val visible = remember { mutableStateOf(true) }
    // awaitCancellation keeps the subscription alive until the effect leaves composition, and the
    // finally block then cancels it.
    MapEffect(Unit) { mapView ->
        val map = mapView.mapboxMap
        visible.value = map.isZoomedInForLabels()
        val obs =
            map.subscribeCameraChanged {
                val zoomedIn = map.isZoomedInForLabels()
                visible.value = zoomedIn
            }
        try {
            awaitCancellation()
        } finally {
            obs.cancel()
        }
    }
    return visible.value
}

private fun labelAnnotations(waypoints: List<WaypointNumber>): List<PointAnnotationOptions> =
    waypoints.map {
        labelAnnotation(it.point, it.number.toString())
    }

private fun labelAnnotation(point: Point, label: String) =
    PointAnnotationOptions()
        .withPoint(point)
        .withTextField(label)

/**
 * For example, zoom 12.9 hides the labels and 13.0 shows them.
 */
private fun MapboxMap.isZoomedInForLabels(): Boolean =
    cameraState.zoom >= WAYPOINT_LABEL_MIN_ZOOM

@Composable
private fun FanSpokes(
    center: Point?,
    fanWaypoints: State<List<WaypointNumber>>,
) {
    // One two-point line from the group center to each animated member, so the spokes grow and
    // shrink with the fan.
    val spokes =
        if (center != null) {
            fanWaypoints.value.map { waypoint ->
                PolylineAnnotationOptions().withPoints(listOf(center, waypoint.point))
            }
        } else {
            emptyList()
        }
    PolylineAnnotationGroup(
        annotations = spokes,
        annotationConfig = AnnotationConfig("drone-layer-id"),
    ) {
        lineColor = Color.White
        lineWidth = WAYPOINT_FAN_SPOKE_WIDTH
    }
}

@Composable
private fun fanWaypointsAsState(
    fan: WaypointFan?,
    opened: Boolean,
): State<List<WaypointNumber>> {
    // A new Animatable starting at 0 is made for each fan, so every newly opened fan expands from
    // its center; the effect animates toward 1 when opened and toward 0 when closed, over 220 ms.
    val expansion = remember(fan) { Animatable(0F) }
    LaunchedEffect(fan, opened) {
        expansion.animateTo(
            targetValue = if (opened) 1F else 0F,
            animationSpec =
                tween(
                    durationMillis = WAYPOINT_FAN_ANIMATION_MILLIS,
                ),
        )
    }

    // Starts from the ring computed when the fan was opened, then is replaced on each camera
    // change while the fan is open.
    val fanPoints = remember(fan) {
        mutableStateOf(fan?.ringPoints ?: emptyList())
    }

    // Keeps the fan at a constant on-screen radius while the camera moves.
    MapEffect(fan, opened) { mapView ->
        if (fan != null && opened) {
            val map = mapView.mapboxMap
            val obs =
                map.subscribeCameraChanged {
                    fanPoints.value = fanPointsAt(mapView.mapboxMap, fan.group)
                }
            try {
                awaitCancellation()
            } finally {
                obs.cancel()
            }
        }
    }

    // Reads the expansion and the ring points, so it recomputes on every animation frame and
    // camera update. Each member is interpolated in longitude and latitude from the group point
    // toward its ring point, e.g. factor 0.5 puts it halfway. zip stops at the shorter list if
    // counts differ.
    return remember(fan) {
        derivedStateOf {
            val group = fan?.group ?: return@derivedStateOf emptyList()
            val value = expansion.value
            if (value <= 0F) {
                return@derivedStateOf emptyList()
            }
            group.numbers.zip(fanPoints.value)
                .map { (number, point) ->
                    WaypointNumber(
                        number,
                        linearInterpolation(
                            p1 = group.point,
                            p2 = point,
                            xSelector = Point::longitude,
                            ySelector = Point::latitude,
                            factor = value,
                            builder = { lng, lat -> Point.fromLngLat(lng, lat) },
                        )
                    )
                }
        }
    }
}

@Composable
private fun CollapseGroupWhenLabelHidden(
    opened: WaypointGroup?,
    labelLayerId: String?,
    onLabelHidden: () -> Unit,
) {
    // Restarts whenever the open group or layer id changes; with either null there is no
    // subscription.
    MapEffect(opened, labelLayerId) { mapView ->
        if (opened == null || labelLayerId == null) {
            return@MapEffect
        }
        val map = mapView.mapboxMap
        // Only a query that reports the label missing calls onLabelHidden; a failed query (null
        // value) changes nothing.
        val obs =
            map.subscribeMapIdle {
                map.queryGroupLabelVisibility(opened, labelLayerId) { visible ->
                    if (!visible) {
                        onLabelHidden()
                    }
                }
            }
        try {
            awaitCancellation()
        } finally {
            obs.cancel()
        }
    }
}

private fun fanAt(map: MapboxMap, group: WaypointGroup) =
    WaypointFan(group, fanPointsAt(map, group))

private fun fanPointsAt(map: MapboxMap, group: WaypointGroup): List<Point> {
    // For example, at 2.0 meters per pixel the ring radius is 2.0 × 45 = 90 meters.
    val metersPerPixel =
        map.getMetersPerPixelAtLatitude(group.point.latitude())
    return WaypointFanLayout.ringPoints(
        center = group.point,
        directions = WaypointFanLayout.ringDirections(group.count),
        radiusMeters = metersPerPixel * WAYPOINT_FAN_RADIUS_PIXELS,
    )
}

@Composable
private fun WaypointDots(points: List<Point>) {
    val annotations =
        remember(points) {
            points.map { point ->
                CircleAnnotationOptions().withPoint(point)
            }
        }
    CircleAnnotationGroup(
        annotations = annotations,
        annotationConfig = AnnotationConfig("drone-layer-id"),
    ) {
        circleColor = Color.White
        circleRadius = WAYPOINT_DOT_RADIUS
        circleStrokeColor = Color.Black.copy(alpha = WAYPOINT_DOT_STROKE_ALPHA)
        circleStrokeWidth = WAYPOINT_DOT_STROKE_WIDTH
    }
}

@Composable
private fun TapAreas(
    points: List<Point>,
    onTap: ((Point) -> Boolean)?,
) {
    val annotations =
        remember(points) {
            points.map { point ->
                CircleAnnotationOptions().withPoint(point)
            }
        }
    // onClick returns true only when onTap exists and reports that it handled the point.
    CircleAnnotationGroup(
        annotations = annotations,
        annotationConfig = AnnotationConfig("drone-layer-id"),
        onClick = { onTap != null && onTap(it.point) },
    ) {
        circleColor = Color.White
        circleRadius = TAP_AREA_RADIUS
        circleOpacity = TAP_AREA_OPACITY
    }
}

@Composable
private fun WaypointLabelLayer(
    labels: List<PointAnnotationOptions>,
    labelIcon: IconImage,
    avoidOverlap: Boolean,
    opacity: Double = WAYPOINT_LABEL_OPACITY,
    layerId: String? = null,
    onTap: ((Point) -> Boolean)? = null,
) {
    PointAnnotationGroup(
        annotations = labels,
        // Placed below the drone layer, using the given id for both layer and source.
        annotationConfig = AnnotationConfig("drone-layer-id", layerId, layerId),
        onClick = { onTap != null && onTap(it.point) },
    ) {
        iconImage = labelIcon
        iconOpacity = opacity
        iconTextFit = IconTextFit.BOTH
        iconTextFitPadding = WAYPOINT_LABEL_TEXT_FIT_PADDING
        textColor = onSurfaceLight
        textSize = WAYPOINT_LABEL_TEXT_SIZE
        textFont = WAYPOINT_LABEL_FONT
        textHaloColor = Color.White
        textHaloWidth = WAYPOINT_LABEL_HALO_WIDTH
        textHaloBlur = WAYPOINT_LABEL_HALO_BLUR
        // With avoidOverlap false, all four flags are true, so these labels always draw and do not
        // push other symbols out.
        iconAllowOverlap = !avoidOverlap
        iconIgnorePlacement = !avoidOverlap
        textAllowOverlap = !avoidOverlap
        textIgnorePlacement = !avoidOverlap
    }
}

private fun MapboxMap.queryGroupLabelVisibility(
    group: WaypointGroup,
    layerId: String,
    onResult: (Boolean) -> Unit,
) {
    // Queries only the single screen pixel at the group point, limited to the label layer, and
    // counts the group as visible only if a feature there has exactly the group's label text.
    val center = pixelForCoordinate(group.point)
    val geometry = RenderedQueryGeometry(center)
    val options = RenderedQueryOptions(listOf(layerId), null)
    queryRenderedFeatures(geometry, options) { result ->
        result.value?.let { features ->
            onResult(features.any { it.getLabelText() == group.label })
        }
    }
}

/**
 * Reads the feature's "text-field" property, which queryGroupLabelVisibility compares against the
 * group label.
 */
private fun QueriedRenderedFeature.getLabelText() =
    queriedFeature.feature.getStringProperty("text-field")
