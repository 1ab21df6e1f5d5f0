/*
 * Checks MapViewModel and the route waypoint markers against a RouteLibraryFixture. Its Koin setup
 * gets extra singles for the data store, the WaypointSelectionController and the DialogController,
 * and the test code fetches these back through get(). The first test chooses a map layer in the
 * action bar's dialog and follows it into the model, then into the store, then into a newly built
 * model. The second test pulls and opens a route and composes a Mapbox map with the opened and
 * uploaded waypoint markers. It reads the labels drawn at each waypoint's pixel, taps a waypoint
 * to select it, and uploads the route from its second waypoint.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.companion.hostedCompose
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.AppRun
import com.dalrevo.companion.Application
import com.dalrevo.companion.dataStore
import com.dalrevo.companion.offline.route.OpenedRoute
import com.dalrevo.companion.offline.route.RouteLibrary
import com.dalrevo.companion.offline.route.RouteLibraryFixture
import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.components.dialog.DialogPlaceholder
import com.dalrevo.companion.widgets.datastore.PreferencesConstants
import com.dalrevo.facade.MapPhrase
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.ucs.proto.DomainProto
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.extension.compose.MapEffect
import com.mapbox.maps.extension.compose.MapboxMap
import com.mapbox.maps.extension.compose.animation.viewport.rememberMapViewportState
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ucs.stub.hci.StationFixtures

/**
 * The map widget's view model and markers over a library route and the aircraft of the maker's
 * SDK stand-in: the kept map layer, the waypoint labels of an opened and an uploaded route, and
 * the selection of a waypoint by a tap.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = AppRun.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapWidgetTest {

    /**
     * This is not a rule by itself: the RuleChain in hostedCompose applies it.
     */
    private val compose = createComposeRule()

    /** The activity that hosts composed content is made known to the package manager first. */
    @get:Rule
    val hostedCompose: RuleChain = hostedCompose(compose)

    /**
     * Passed to library.start, which gets its own folder for each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Read through a getter, so each use fetches the current application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val dataStore: DataStore<Preferences> get() = app.dataStore
    private val library = RouteLibraryFixture()

    @Before
    fun setUp() {
        val context = app
        // Clears the store before the library starts, so a layer kept by an earlier test cannot
        // leak into the layer test.
        runBlocking { dataStore.edit { it.clear() } }
        library.start(context, folder, module {
            single<DataStore<*>> { dataStore }
            single { WaypointSelectionController() }
            single { DialogController() }
        })
    }

    @After
    fun tearDown() = library.stop()

    /**
     * GlobalContext.get() throws IllegalStateException when Koin is not started, so this works
     * only between setUp and tearDown.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    /** Waits for [condition], letting the main looper (the view models' and the store's) run. */
    private fun awaitTrue(condition: () -> Boolean) = compose.waitUntil(20_000) {
        // waitUntil polls the lambda repeatedly, and each poll moves the main looper on by 10 ms
        // before checking the condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        condition()
    }

    /**
     * Pulls the route from the station with a 20-second limit, then opens it by that same id.
     * withTimeout throws if the pull takes longer.
     */
    private fun openPulledRoute(): OpenedRoute = runBlocking {
        withTimeout(20.seconds) {
            get<RouteLibrary>().pullRoute(DomainProto.Route.newBuilder().setId(StationFixtures.M300_ROUTE_ID).build())
        }
        get<RouteLibrary>().open(RouteLibrary.RouteIdentifier.UcsId(StationFixtures.M300_ROUTE_ID))
    }

    /**
     * The waypoint pairs are (lat, lon), while Point.fromLngLat takes longitude first, so the
     * order is swapped here.
     */
    private fun point(waypoint: Int) =
        StationFixtures.waypoints[waypoint].let { (lat, lon) -> Point.fromLngLat(lon, lat) }

    @Test
    fun `a layer chosen in the layers dialog is kept for the next map`() {
        // The test expects this style URL in the model's state, in the store, and in a newly built
        // model.
        val outdoors = "mapbox://styles/mapbox/outdoors-v12"
        val model = MapViewModel(app)
        compose.setContent {
            KoinContext {
                Box(Modifier.fillMaxSize()) {
                    // The layer options clicked next are found only once DialogPlaceholder draws
                    // the dialog that the layers button opens.
                    MapWidget().MapActionBar(model = model)
                    DialogPlaceholder()
                }
            }
        }

        compose.onNodeWithContentDescription(MapPhrase.MapLayers.localized).performClick()
        compose.onNodeWithContentDescription(MapPhrase.Outdoors.localized).performClick()

        // These three waits follow the chosen layer from the model, to the stored preference, to a
        // new model reading that store.
        awaitTrue { model.uiState.value.chosenMapLayer == outdoors }
        awaitTrue { runBlocking { dataStore.data.first()[PreferencesConstants.chosenMapLayerPreference] } == outdoors }
        val next = MapViewModel(app)
        awaitTrue { next.uiState.value.chosenMapLayer == outdoors }
    }

    @Test
    fun `route waypoints are labelled by their numbers at their places, and a tap selects one while selecting`() {
        // The route is open before the model is built.
        val opened = openPulledRoute()
        val model = MapViewModel(app)
        val selection = get<WaypointSelectionController>()
        // Filled in from inside the composition, and read only after awaitTrue has seen mapView
        // set.
        var mapView: MapView? = null
        var view: View? = null
        compose.setContent {
            view = LocalView.current
            KoinContext {
                MapboxMap(
                    Modifier.fillMaxSize(),
                    mapViewportState = rememberMapViewportState {
                        setCameraOptions { center(point(1)).zoom(15.0) }
                    },
                ) {
                    MapEffect(Unit) { mapView = it }
                    // Collected as state, so the markers are redrawn whenever the selection
                    // changes.
                    val selected = selection.selection.collectAsState().value
                    OpenedRouteWaypointMarkers(selected, selection::select, model)
                    UploadedRouteWaypointMarkers(selected, model)
                }
            }
        }
        awaitTrue { mapView != null }
        val map = mapView!!.mapboxMap

        /** The labels drawn at [point]. */
        fun labelsAt(point: Point): List<String> {
            // The map finds what it has drawn.
            val root = view!!.rootView
            // Draws the whole view tree into an off-screen bitmap, so that the map renders before
            // its drawn features are queried.
            root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
            var labels: List<String>? = null
            // The query answers in a callback, and awaitTrue below waits until labels is set. Each
            // label is the feature's "text-field" property.
            map.queryRenderedFeatures(RenderedQueryGeometry(map.pixelForCoordinate(point)), RenderedQueryOptions(null, null)) {
                labels = it.value.orEmpty().mapNotNull { feature -> feature.queriedFeature.feature.getStringProperty("text-field") }
            }
            awaitTrue { labels != null }
            return labels!!
        }

        fun tap(point: Point) {
            // Map pixels are used directly as offsets in the compose root, which assumes the map
            // fills the root.
            val pixel = map.pixelForCoordinate(point)
            compose.onRoot().performTouchInput { click(Offset(pixel.x.toFloat(), pixel.y.toFloat())) }
        }

        // The opened route: its waypoints numbered from 1.
        awaitTrue { model.openedRouteWaypointNumbers.value != null }
        compose.waitForIdle()
        // Waypoint indices 0..2 are labelled with numbers from 1: index 0 gives "1" and index 2
        // gives "3". single() fails if a point shows no label or more than one.
        assertEquals(listOf("1", "2", "3"), (0..2).map { labelsAt(point(it)).single() })

        // A tap selects nothing until the selection starts, then the waypoint under it.
        tap(point(1))
        compose.waitForIdle()
        // Before selection.start(), a tap leaves the selection null.
        assertEquals(null, selection.selection.value)
        selection.start()
        compose.waitForIdle()
        tap(point(1))
        // Tapping index 1 selects the waypoint numbered 2.
        awaitTrue { selection.selection.value == WaypointSelectionController.Selection(2) }
        selection.finish()

        // The uploaded route, started from the second waypoint: its waypoints keep the route's
        // numbers.
        get<RouteLibrary>().closeRoute()
        // The opened route is closed first. startFromWaypoint(2) may return null, in which case !!
        // throws, and the upload has a 30-second limit.
        runBlocking { withTimeout(30.seconds) { opened.upload(opened.startFromWaypoint(2)!!) } }
        // Waits until the fixture's aircraft reports the mission as uploaded, before the model's
        // uploaded numbers are checked.
        awaitTrue { library.remoteController.aircraft.value?.uploadingState?.value is MissionUploadingState.Uploaded }
        awaitTrue { model.uploadedRouteWaypointNumbers.value != null }
        compose.waitForIdle()
        // Starting from waypoint 2 drops the label "1" and keeps the route's own numbers: index 1
        // is still labelled "2" and index 2 is still "3".
        assertEquals(listOf("2", "3"), (1..2).map { labelsAt(point(it)).single() })
    }
}
