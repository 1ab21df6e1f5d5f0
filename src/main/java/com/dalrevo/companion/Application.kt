/*
 * Sets up the process-wide application state. Before onCreate, attachBaseContext finds the single
 * IntegrationServiceProvider through ServiceLoader, then creates and initializes the integration
 * service. onCreate then registers Tink AEAD, builds the Room database, plants a file-backed
 * Timber tree, installs a crash handler that passes crashes on to the previous default handler,
 * and fills the companion's settings and Koin module list. The companion fields are lateinit, so
 * reading them before these callbacks have run throws. onDestroy is a manual shutdown: it closes
 * singletons taken from the Koin root scope, then ends the process.
 */
package com.dalrevo.companion

import android.content.Context
import android.util.Log

import androidx.room.Room

import com.google.crypto.tink.aead.AeadConfig
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.discovery.AdvertisementService
import com.dalrevo.companion.discovery.ConnectionManager
import com.dalrevo.companion.discovery.UcsDiscoveringService
import com.dalrevo.companion.metrics.MeterRegistryManager
import com.dalrevo.companion.offline.route.ActiveRouteProgressResolver
import com.dalrevo.companion.settings.AppSettings
import com.dalrevo.companion.simulator.SimulatorManager
import com.dalrevo.companion.utils.ExceptionWriter
import com.dalrevo.companion.utils.generateDeviceInfo
import com.dalrevo.companion.utils.log.TimberTreeToFile
import com.dalrevo.companion.utils.log.logErrors
import com.dalrevo.companion.widgets.map.TrackingService
import com.dalrevo.diagnostics.formatting.formatArgs
import com.dalrevo.facade.CameraPhrase
import com.dalrevo.facade.DjiPhrase
import com.dalrevo.facade.IntegrationService
import com.dalrevo.facade.IntegrationServiceProvider
import com.dalrevo.facade.LensPhrase
import com.dalrevo.facade.MapPhrase
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.SkyhubLogsService
import com.dalrevo.facade.serializationModule
import com.dalrevo.facade.diagnostics.MissionLogger
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.persistStateModule
import com.dalrevo.ucs.hci.facade.IUcsHciFacade

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.ServiceLoader

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

import kotlinx.serialization.modules.EmptySerializersModule

import org.koin.android.ext.android.getKoin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.module.Module

import timber.log.Timber

import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.UcsFacade

class Application : android.app.Application() {

    private val TAG = "Application"

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope.
     * Work runs on Dispatchers.Default, and logErrors() is added to the same context.
     */
    val coroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + logErrors()
    )
    
    /**
     * Assigned in initializeTimber during onCreate. onCreate later reads logFileName from it and
     * onDestroy stops it, so either one running before initializeTimber throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var timberTreeToFile: TimberTreeToFile
    /**
     * Holds whatever default handler existed before ours, so a crash still reaches it after our
     * own logging.
     */
    private var defaultExceptionHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Runs before onCreate, so integrationService is ready by the time onCreate reads its
     * koinModule and serializersModule.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // single() throws if zero or more than one provider is registered. For example, two
        // provider entries on the classpath fail here, before onCreate.
        val loader = ServiceLoader.load(
            IntegrationServiceProvider::class.java
        ).apply {
            Log.d(TAG, "Loader size: ${count()}")
            Log.d(TAG, "Current flavor: m300.")
        }.map {
            Log.d(TAG, "Found integration service provider: %s)".format(it::class.java))
            it
        }.single()

        // create() must come before initialize(this), and the result goes into the companion field
        // that has a private setter.
        integrationService = loader.create()
        integrationService.initialize(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Registers Tink's AEAD primitives first, so every later step in onCreate can use them.
        AeadConfig.register()
        // build() only configures the database. Room opens the file "ugcs-companion.m300" on first
        // access, not here.
        val db = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java, "ugcs-companion.m300",
        ).build()

        // Timber setup
        val dir = getExternalFilesDir(null)?.let { File(it, LOG_DIR_NAME) }
            ?: getDir(LOG_DIR_NAME, Context.MODE_PRIVATE)
        // dir is the logs folder in app-specific external storage. If getExternalFilesDir returns
        // null (no external storage), it falls back to a private internal directory from getDir.
        // Crash logs and native routes are placed under this same dir.
        initializeTimber(dir)

        // generate device info
        val deviceInfo = generateDeviceInfo()
        Timber.i(deviceInfo)

        Timber.i("Starting application 'com.dalrevo.companion.m300' v.1.14.3+2671.")
        // The pattern "X (z)" prints the UTC offset and the zone name, for example "+01 (CET)".
        Timber.i("Time zone is GMT %s.", SimpleDateFormat("X (z)", Locale.US).format(System.currentTimeMillis()))

        // For each uncaught exception, the handler first writes the stack trace under crash_logs,
        // then logs it through Timber, then delegates to the previous handler, if there is one.
        val handler = Thread.UncaughtExceptionHandler { t, e ->
            ExceptionWriter().saveStackTraceToSd(File(dir, CRASH_LOG_DIR_NAME), e)  // Save log.
            Timber.e(e, "Unhandled exception.")
            defaultExceptionHandler?.uncaughtException(t, e)
        }
        // The previous handler must be read before ours is installed. Otherwise
        // defaultExceptionHandler would point at our own handler, and every crash would recurse
        // into itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(handler)

        // Application settings
        settings = AppSettings(logDirectory = dir, logFileName = timberTreeToFile.logFileName)
        // settings takes timberTreeToFile.logFileName, so initializeTimber must already have run.
        // If the integration service supplies no serializers module, an empty one is used in its
        // place.
        modules = listOf(
            integrationService.koinModule,
            serializationModule(integrationService.serializersModule ?: EmptySerializersModule()),
            persistStateModule(db),
            appModule(settings)
        )

        // Native mission logs go in a native_routes subfolder of the chosen log dir.
        MissionLogger.initialize(File(dir, NATIVE_ROUTE_DIR))
        initLocalization()
    }

    /**
     * runBlocking holds the calling thread (here, onCreate) until the first value of the stored
     * preferences is read. If no log level is stored, it falls back to 4.
     */
    private fun initializeTimber(dir: File) {
        // Blocks until the stored log level is read.
        val logLevel = runBlocking {
            dataStore.data
                .map {
                    it[PreferencesConstants.logLevelPreference] ?: 4
                }
                .first()
        }

        // The tree is built with the resolved level and with formatArgs as its formatter. Planting
        // it afterwards means log calls made before this point are not written to the file.
        timberTreeToFile = TimberTreeToFile.create(this, dir, logLevel, ::formatArgs)
        Timber.plant(timberTreeToFile)
        Timber.d("Timber initialized and ready for logging.")
    }

    /**
     * This is not an Application lifecycle callback, so it runs only when called explicitly.
     * rcLink must have been assigned before the call, or the lateinit read throws.
     */
    @OptIn(KoinInternalApi::class)
    fun onDestroy() {

        timberTreeToFile.stopLoggingThread()
        rcLink.onDestroy()
        // Each rootScope.get throws if Koin has no definition for the type. An exception partway
        // through skips the remaining close calls and exitProcess.
        getKoin().apply {
            scopeRegistry.rootScope.get<MeterRegistryManager>().close()
            scopeRegistry.rootScope.get<NetworkService>().close()
            scopeRegistry.rootScope.get<ConnectionManager>().close()
            scopeRegistry.rootScope.get<AdvertisementService>().close()
            scopeRegistry.rootScope.get<UcsDiscoveringService>().close()
            // SimulatorManager is closed without a check. The next three lookups use a safe cast,
            // so an implementation that is not AutoCloseable is skipped instead of throwing.
            scopeRegistry.rootScope.get<SimulatorManager>().close()
            (scopeRegistry.rootScope.get<IUcsHciFacade>() as? AutoCloseable)?.close()
            (scopeRegistry.rootScope.get<IUcsHciFacade.CredentialsManager>() as? AutoCloseable)?.close()
            (scopeRegistry.rootScope.get<TrackingService>() as? AutoCloseable)?.close()
            // The remaining services are closed in this fixed order. The integration service is
            // closed last, and only if it implements AutoCloseable.
            scopeRegistry.rootScope.get<ActiveRouteProgressResolver>().close()
            scopeRegistry.rootScope.get<UcsFacade>().close()
            scopeRegistry.rootScope.get<SkyhubLogsService>().close()
            (integrationService as? AutoCloseable)?.close()
        }

        // Exits with status 0 after every close has returned. Work still pending in coroutineScope
        // ends with the process.
        exitProcess(0)
    }

    /**
     * Initializes phrases translations.
     */
    private fun initLocalization() {

        // Each init receives a lambda that reads a string resource from this Application's
        // resources. resources.getString and getString resolve through the same resources here.
        Phrase.RouteUploaded.init { resources.getString(R.string.route_upload) }
        Phrase.RouteUploadFailed.init { resources.getString(R.string.failed_to_upload_route) }
        Phrase.RouteUploadFailedWithoutReason.init { resources.getString(R.string.failed_to_upload_route_without_reason) }
        Phrase.RouteUploadedToSkyhub.init { resources.getString(R.string.route_upload_success_skyhub) }
        Phrase.RouteUploadedToFlightController.init { resources.getString(R.string.route_upload_success_flight_controller) }
        Phrase.UseCustomPayloadMonitorToConfigureAndActivateTtfMission.init { resources.getString(R.string.use_custom_payload_monitor_to_configure_and_activate_ttf_route) }

        // Battery and return-to-home warning texts.
        Phrase.CriticallyLowBatteryWarning.init { resources.getString(R.string.critical_battery_level_warn_msg) }
        Phrase.LowBatteryWarning.init { resources.getString(R.string.low_battery_level_warn_msg) }
        Phrase.SmartRthDisabled.init { resources.getString(R.string.smart_rth_disabled_warn_msg) }

        Phrase.UnknownError.init { resources.getString(R.string.fail_activity_unknown_error_text) }

        Phrase.NotificationManagerStarted.init { resources.getString(R.string.notification_manager_already_started) }
        Phrase.NotificationManagerStopped.init { resources.getString(R.string.notification_manager_already_stopped) }

        // Two texts for platforms that are not supported: one specific to the m300 entry and a
        // default for other aircraft.
        Phrase.M300IsNotSupported.init { resources.getString(R.string.unsupported_platforms_m300_description) }
        Phrase.AircraftIsUnsupported.init { resources.getString(R.string.unsupported_platforms_default_description) }

        Phrase.RouteCompleted.init { resources.getString(R.string.route_completed) }
        // Route lifecycle phrases are paired as success and failure texts for start, cancel, pause
        // and resume.
        Phrase.RouteNotUploaded.init { getString(R.string.route_is_not_uploaded) }
        Phrase.RouteStarted.init { getString(R.string.route_started) }
        Phrase.RouteStartFailed.init { getString(R.string.failed_to_start_route) }
        Phrase.RouteCanceled.init { getString(R.string.route_canceled) }
        Phrase.RouteCancelFailed.init { getString(R.string.failed_to_cancel_uploading_route) }
        Phrase.RoutePaused.init { getString(R.string.route_paused) }
        Phrase.RoutePauseFailed.init { getString(R.string.failed_to_pause_route) }
        Phrase.RouteResumed.init { getString(R.string.route_resumed) }
        Phrase.RouteResumeFailed.init { getString(R.string.failed_to_resume_route) }

        Phrase.SwitchedToManual.init { getString(R.string.control_mode_changed_to_manual) }
        Phrase.SwitchToManualFailed.init { getString(R.string.failed_to_change_control_mode_to_manual) }

        Phrase.TakeoffFailed.init { getString(R.string.takeoff_failed) }
        Phrase.TakeoffInProgress.init { getString(R.string.takeoff_in_progress) }
        Phrase.LandFailed.init { getString(R.string.land_failed) }
        Phrase.LandInProgress.init { getString(R.string.land_in_progress) }
        Phrase.RthFailed.init { getString(R.string.rth_failed) }
        Phrase.RthInProgress.init { getString(R.string.rth_in_progress) }
        // These two simulator phrases are fixed English literals, not resources, so they do not
        // change with the device locale.
        Phrase.SimulatorEnabled.init { "Simulator enabled." }
        Phrase.SimulatorEnablingFailed.init { "Simulator enabling failed." }

        Phrase.HoldingIllegalState.init { getString(R.string.illegal_autopilot_state) }

        Phrase.LogsCleared.init { getString(R.string.logs_cleared) }
        Phrase.LogsClearingFailed.init { getString(R.string.logs_clearing_failed) }
        Phrase.ArchiveSizeExceeded.init { getString(R.string.too_much_data_mb_to_send) }

        Phrase.VehicleHasActiveRoute.init { getString(R.string.vehicle_has_an_active_route) }

        Phrase.Close.init { getString(R.string.close) }

        Phrase.UnknownGpsLevel.init { getString(R.string.unknown_gps_level) }

        Phrase.AircraftIsNotConnected.init { getString(R.string.aircraft_is_not_connected) }
        Phrase.WeakGpsSignal.init { getString(R.string.weak_gps_signal) }

        Phrase.RouteDistanceLimitExceeded.init { getString(R.string.route_distance_limit_exceeded) }
        Phrase.RouteDistanceLimitWithBufferExceeded.init { getString(R.string.route_distance_limit_with_buffer_exceeded) }
        Phrase.RouteHeightLimitExceeded.init { getString(R.string.route_height_limit_exceeded) }
        Phrase.RouteInterrupted.init { getString(R.string.route_interupted) }
        // The nested Reason entries are initialized separately from RouteInterrupted, so each one
        // needs its own init call.
        Phrase.RouteInterrupted.Reason.MaxDistanceReached.init { getString(R.string.interuption_reason_max_distance_reached) }
        Phrase.RouteInterrupted.Reason.ObstacleAvoidance.init { getString(R.string.obstacles_avoidance_error) }
        Phrase.RouteInterrupted.Reason.Unknown.init { getString(R.string.reason_unknown) }
        Phrase.RouteMaxAltitudeExceedsPlatformMaxAltitude.init { getString(R.string.route_max_altitude_exceeds_platform_allowed_altitude) }

        Phrase.ChangeRcFlightModeToNP.init { getString(R.string.change_the_flight_mode_to_np_mode) }

        Phrase.TakeoffPointAltitudeLowerWarning.init { getString(R.string.takeoff_point_altitude_lower_warning) }
        Phrase.TakeoffPointAltitudeHigherWarning.init { getString(R.string.takeoff_point_altitude_higher_warning) }

        Phrase.ObstacleAvoidanceTurnedOffWarning.init { getString(R.string.obstacle_avoidance_turned_off_warning) }

        Phrase.AircraftOverheated.init { getString(R.string.aircraft_overheated) }

        Phrase.RtkConnectionLost.init { getString(R.string.rtk_connection_lost) }

        // Lens names, including each multispectral band, each map to their own resource.
        LensPhrase.Wide.init { getString(R.string.wide) }
        LensPhrase.Infrared.init { getString(R.string.infrared) }
        LensPhrase.Zoom.init { getString(R.string.zoom) }
        LensPhrase.MultispectralNDVI.init { getString(R.string.multispectral_ndvi) }
        LensPhrase.VisibleLight.init { getString(R.string.visible_light) }
        LensPhrase.MultispectralG.init { getString(R.string.multispectral_g) }
        LensPhrase.MultispectralR.init { getString(R.string.multispectral_r) }
        LensPhrase.MultispectralRE.init { getString(R.string.multispectral_re) }
        LensPhrase.MultispectralNIR.init { getString(R.string.multispectral_nir) }
        LensPhrase.PointCloud.init { getString(R.string.point_cloud) }
        LensPhrase.MultispectralRGB.init { getString(R.string.multispectral_rgb) }

        // Vehicle-side error texts for route limits, status, arming on the ground and live-stream
        // failures.
        DjiPhrase.RadiusLimitExceeded.init { getString(R.string.route_radius_limit_exceeded_msg) }
        DjiPhrase.HeightLimitExceeded.init { getString(R.string.route_height_limit_exceeded_msg) }
        DjiPhrase.IncorrectStatus.init { getString(R.string.incorrect_status_msg) }
        DjiPhrase.DroneArmedOnGroundError.init { getString(R.string.drone_armed_on_ground_error) }
        DjiPhrase.LiveStreamNetworkError.init { getString(R.string.livestream_network_error) }
        DjiPhrase.LiveStreamUnknownError.init { getString(R.string.livestream_unknown_error) }

        // Camera position labels and camera state messages.
        CameraPhrase.FPV.init { getString(R.string.fpv) }
        CameraPhrase.LeftOrMain.init { getString(R.string.main_camera) }
        CameraPhrase.Right.init { getString(R.string.right_camera) }
        CameraPhrase.Up.init { getString(R.string.up_camera) }
        CameraPhrase.ConnectionLost.init { getString(R.string.camera_connection_lost) }
        CameraPhrase.Initializing.init { getString(R.string.camera_initializing) }
        CameraPhrase.NoStream.init { getString(R.string.camera_no_stream) }
        CameraPhrase.Port1.init { getString(R.string.port_1) }

        // Map control labels and map layer names. The layer entries use differently named
        // resources (normal, hybrid, terrain).
        MapPhrase.LockMapRotation.init { getString(R.string.lock_release_map_rotation) }
        MapPhrase.FocusOnDrone.init { getString(R.string.focus_on_drone) }
        MapPhrase.MapLayers.init { getString(R.string.map_layers) }
        MapPhrase.Satellite.init { getString(R.string.map_layer_satellite) }
        MapPhrase.MapboxStreets.init { getString(R.string.map_layer_normal) }
        MapPhrase.SatelliteStreets.init { getString(R.string.map_layer_hybrid) }
        MapPhrase.Outdoors.init { getString(R.string.map_layer_terrain) }
        MapPhrase.MapLayersDialogTitle.init { getString(R.string.map_layers_dialog_title) }
    }

    companion object {

        /**
         * A peer version with major 6, minor 0, patch 0 and an empty last part.
         */
        val ucsMinVersion = PeerVersion(6, 0, 0, "")
        const val LOCAL_ROUTE_STORAGE_DIR = "routes_storage"
        /**
         * Folder names are resolved relative to the log dir chosen in onCreate.
         */
        const val NATIVE_ROUTE_DIR = "native_routes"
        const val LOG_DIR_NAME = "logs"
        const val CRASH_LOG_DIR_NAME = "crash_logs"

        /**
         * The private setter means only this class assigns it, which happens in onCreate. Reading
         * it before onCreate throws.
         */
        lateinit var settings: AppSettings
            private set
        /**
         * Filled in onCreate with four modules: the integration module, serialization, persistence
         * and the app module.
         */
        lateinit var modules: List<Module>
            private set
        /**
         * Unlike the neighbouring fields, this one has a public setter, so any code can assign it.
         * onDestroy depends on it having been set.
         */
        lateinit var rcLink: RcLink

        /**
         * Assigned in attachBaseContext, so it is available from onCreate onward.
         */
        lateinit var integrationService: IntegrationService
            private set
    }
}
