// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the map's camera, projection and queries.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Size
import com.mapbox.bindgen.Expected
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.mapbox.maps.extension.compose.style.StyleState
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

/** Ground metres per screen pixel at the equator at zoom 0; each zoom step halves it. */
private const val EQUATOR_METERS_PER_PIXEL = 156_543.03

/** Metres per degree of latitude (and of longitude at the equator). */
private const val METERS_PER_DEGREE = 111_319.49

/** The projection is kept away from the poles, where a degree of longitude has no width. */
private const val MAX_LATITUDE = 85.05

/**
 * The map: its camera is the one of the [MapViewportState] it shows. Screen positions come from a
 * simple projection around the camera centre: ground metres divided by the metres per pixel of the
 * zoom, turned by the bearing. It places and draws in density-independent pixels; the pixels
 * of its calls (positions, padding, metres per pixel) are the device's, as on Android.
 */
class MapboxMap internal constructor(private val viewport: MapViewportState) {

    /** The annotation layers, in the order they were added. */
    internal val layers = mutableStateListOf<AnnotationLayer<*>>()

    /** The size of the map's view in density-independent pixels, set when it is laid out. */
    internal var size = Size.Zero

    /** The device's pixels per density-independent pixel. */
    internal var density = 1f

    /** The style that is set; kept, none of it is drawn. */
    internal var styleUri: String? = null
    internal var styleState: StyleState? = null

    private val cameraSubscribers = CopyOnWriteArrayList<(CameraState) -> Unit>()
    private val idleSubscribers = CopyOnWriteArrayList<() -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())

    val cameraState: CameraState
        get() = viewport.cameraState

    internal fun setCamera(cameraOptions: CameraOptions) = viewport.setCameraOptions(cameraOptions)

    /** Calls [callback] with the new camera each time the camera changes. */
    fun subscribeCameraChanged(callback: (CameraState) -> Unit): Cancelable {
        cameraSubscribers += callback
        return Cancelable { cameraSubscribers -= callback }
    }

    /** Calls [callback] each time the map has been drawn anew and is at rest. */
    fun subscribeMapIdle(callback: () -> Unit): Cancelable {
        idleSubscribers += callback
        return Cancelable { idleSubscribers -= callback }
    }

    internal fun notifyCameraChanged() = cameraSubscribers.forEach { it(cameraState) }

    private val idle = Runnable { idleSubscribers.forEach { it() } }

    /** Tells the idle subscribers, from the main thread's queue, that the map has been drawn. */
    internal fun onRendered() {
        mainHandler.removeCallbacks(idle)
        mainHandler.post(idle)
    }

    fun getMetersPerPixelAtLatitude(latitude: Double): Double =
        metersPerPixel(latitude, cameraState.zoom) / density

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate =
        project(coordinate).let { ScreenCoordinate(it.x * density, it.y * density) }

    /** Where [coordinate] lies on the view, in density-independent pixels. */
    internal fun project(coordinate: Point): ScreenCoordinate {
        val camera = cameraState
        val latitude = camera.center.latitude().coerceIn(-MAX_LATITUDE, MAX_LATITUDE)
        val metersPerPixel = metersPerPixel(latitude, camera.zoom)
        val east = (coordinate.longitude() - camera.center.longitude()) *
            METERS_PER_DEGREE * cos(Math.toRadians(latitude)) / metersPerPixel
        val south = (camera.center.latitude() - coordinate.latitude()) * METERS_PER_DEGREE / metersPerPixel
        val bearing = Math.toRadians(camera.bearing)
        return ScreenCoordinate(
            size.width / 2 + east * cos(bearing) + south * sin(bearing),
            size.height / 2 - east * sin(bearing) + south * cos(bearing),
        )
    }

    /** The inverse of [project]. */
    internal fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val camera = cameraState
        val latitude = camera.center.latitude().coerceIn(-MAX_LATITUDE, MAX_LATITUDE)
        val metersPerPixel = metersPerPixel(latitude, camera.zoom)
        val x = pixel.x - size.width / 2
        val y = pixel.y - size.height / 2
        val bearing = Math.toRadians(camera.bearing)
        val east = x * cos(bearing) - y * sin(bearing)
        val south = x * sin(bearing) + y * cos(bearing)
        return Point.fromLngLat(
            camera.center.longitude() + east * metersPerPixel / (METERS_PER_DEGREE * cos(Math.toRadians(latitude))),
            camera.center.latitude() - south * metersPerPixel / METERS_PER_DEGREE,
        )
    }

    /**
     * The camera that shows all [coordinates] inside the view less the padding of [camera] and
     * [coordinatesPadding], at most at [maxZoom], with their centre moved by [offset] pixels.
     * When the padding leaves no room, the whole view is used.
     */
    fun cameraForCoordinates(
        coordinates: List<Point>,
        camera: CameraOptions,
        coordinatesPadding: EdgeInsets?,
        maxZoom: Double?,
        offset: ScreenCoordinate?,
    ): CameraOptions {
        if (coordinates.isEmpty()) return camera
        val west = coordinates.minOf { it.longitude() }
        val east = coordinates.maxOf { it.longitude() }
        val south = coordinates.minOf { it.latitude() }
        val north = coordinates.maxOf { it.latitude() }
        val latitude = ((south + north) / 2).coerceIn(-MAX_LATITUDE, MAX_LATITUDE)
        val bearing = camera.bearing ?: cameraState.bearing
        val top = ((camera.padding?.top ?: 0.0) + (coordinatesPadding?.top ?: 0.0)) / density
        val left = ((camera.padding?.left ?: 0.0) + (coordinatesPadding?.left ?: 0.0)) / density
        val bottom = ((camera.padding?.bottom ?: 0.0) + (coordinatesPadding?.bottom ?: 0.0)) / density
        val right = ((camera.padding?.right ?: 0.0) + (coordinatesPadding?.right ?: 0.0)) / density
        val width = (size.width - left - right).takeIf { it > 0 } ?: size.width.toDouble()
        val height = (size.height - top - bottom).takeIf { it > 0 } ?: size.height.toDouble()

        // The box's extent in metres, turned by the bearing, against the room for it.
        val spanEast = (east - west) * METERS_PER_DEGREE * cos(Math.toRadians(latitude))
        val spanNorth = (north - south) * METERS_PER_DEGREE
        val turn = Math.toRadians(bearing)
        val across = abs(spanEast * cos(turn)) + abs(spanNorth * sin(turn))
        val down = abs(spanEast * sin(turn)) + abs(spanNorth * cos(turn))
        val needed = max(across / width, down / height)
        val highest = minOf(maxZoom ?: CameraState.MAX_ZOOM, CameraState.MAX_ZOOM)
        val zoom = if (needed > 0) {
            (ln(metersPerPixel(latitude, 0.0) / needed) / ln(2.0)).coerceIn(CameraState.MIN_ZOOM, highest)
        } else {
            highest
        }

        // The box's centre goes to the centre of the padded room, moved by the offset.
        val metersPerPixel = metersPerPixel(latitude, zoom)
        val shiftX = (right - left) / 2 - (offset?.x ?: 0.0) / density
        val shiftY = (bottom - top) / 2 - (offset?.y ?: 0.0) / density
        val center = Point.fromLngLat(
            (west + east) / 2 + shiftX * metersPerPixel / (METERS_PER_DEGREE * cos(Math.toRadians(latitude))),
            (south + north) / 2 - shiftY * metersPerPixel / METERS_PER_DEGREE,
        )
        return CameraOptions.Builder()
            .center(center)
            .zoom(zoom)
            .bearing(bearing)
            .pitch(camera.pitch)
            .build()
    }

    /**
     * Finds the features drawn at the queried pixel in the layers that [options] names, topmost
     * first, and hands them to [callback] from the main thread's queue.
     */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry,
        options: RenderedQueryOptions,
        callback: (Expected<String, List<QueriedRenderedFeature>>) -> Unit,
    ): Cancelable {
        val at = geometry.screenCoordinate.let { ScreenCoordinate(it.x / density, it.y / density) }
        val query = Runnable {
            val features = layersInDrawOrder().asReversed()
                .filter { options.layerIds == null || it.config.layerId in options.layerIds }
                .flatMap { it.featuresAt(this, at) }
                .filter { options.filter?.invoke(it) ?: true }
                .map { QueriedRenderedFeature(QueriedFeature(it)) }
            callback(Expected(null, features))
        }
        mainHandler.post(query)
        return Cancelable { mainHandler.removeCallbacks(query) }
    }

    /**
     * The layers from bottom to top: a layer configured to lie below another is drawn before it
     * (and before what lies below that one); otherwise layers keep the order they were added in.
     */
    internal fun layersInDrawOrder(): List<AnnotationLayer<*>> {
        val byId = layers.filter { it.config.layerId != null }.associateBy { it.config.layerId }
        fun depth(layer: AnnotationLayer<*>, steps: Int): Int {
            val above = layer.config.belowLayerId?.let(byId::get)
            return if (above == null || steps > layers.size) 0 else depth(above, steps + 1) + 1
        }
        return layers.sortedByDescending { depth(it, 0) }
    }

    /** Hands a tap to the topmost annotations under it. */
    internal fun click(at: ScreenCoordinate): Boolean =
        layersInDrawOrder().asReversed().any { it.click(this, at) }

    internal fun panBy(dx: Double, dy: Double) {
        val center = coordinateForPixel(ScreenCoordinate(size.width / 2 - dx, size.height / 2 - dy))
        setCamera(CameraOptions.Builder().center(center).build())
    }

    /** Zooms by [scale], keeping the place under [focus] where it is. */
    internal fun zoomBy(scale: Double, focus: ScreenCoordinate) {
        val anchor = coordinateForPixel(focus)
        setCamera(CameraOptions.Builder().zoom(cameraState.zoom + ln(scale) / ln(2.0)).build())
        val moved = project(anchor)
        panBy(focus.x - moved.x, focus.y - moved.y)
    }

    /** Turns the map clockwise by [degrees]. */
    internal fun rotateBy(degrees: Double) {
        setCamera(CameraOptions.Builder().bearing((cameraState.bearing - degrees).mod(360.0)).build())
    }

    private fun metersPerPixel(latitude: Double, zoom: Double) =
        EQUATOR_METERS_PER_PIXEL * cos(Math.toRadians(latitude)) / 2.0.pow(zoom)
}
