/*
 * Builds the Koin dependency graph for the companion app from one AppSettings value, covering
 * logging, metrics, sound, storage, route tracking and UI. Shared services are singletons, so
 * every consumer gets the same instance. View models are factories and are built fresh on every
 * lookup. Entries marked createdAtStart are built as soon as Koin starts, and the rest are built
 * on their first lookup. Most view models and the DataStore entry cast androidApplication() to
 * Application, so that cast throws ClassCastException if Koin is started with a different
 * Application subclass.
 */
package com.dalrevo.companion

import androidx.datastore.core.DataStore
import com.dalrevo.companion.cryptoraphy.KeyAliasPersistenceService
import com.dalrevo.companion.datastore.DataStoreKeyAliasPersistenceService
import com.dalrevo.companion.diagnostics.AppLogManager
import com.dalrevo.companion.diagnostics.LogManager
import com.dalrevo.companion.discovery.ConnectionManager
import com.dalrevo.companion.discovery.UcsDiscoveringService
import com.dalrevo.companion.mapper.UploadWarningsMapper
import com.dalrevo.companion.metrics.MeterRegistryManager
import com.dalrevo.companion.metrics.MeterRegistryManagerImpl
import com.dalrevo.companion.notifications.NotificationManager
import com.dalrevo.companion.offline.route.ActiveRouteProgressResolver
import com.dalrevo.companion.offline.route.FullRouteResolver
import com.dalrevo.companion.offline.route.RouteLibrary
import com.dalrevo.companion.offline.route.RouteTransferReporter
import com.dalrevo.companion.offline.route.TrackingServiceImpl
import com.dalrevo.companion.offline.route.UploadPanelViewModel
import com.dalrevo.companion.settings.AppEnvironment
import com.dalrevo.companion.settings.AppSettings
import com.dalrevo.companion.settings.DataStoreHciCredentialsManager
import com.dalrevo.companion.simulator.SimulatorManager
import com.dalrevo.companion.sound.DefaultSoundRegistry
import com.dalrevo.companion.sound.SoundRegistry
import com.dalrevo.companion.sound.SoundService
import com.dalrevo.companion.sound.SoundSettingsService
import com.dalrevo.companion.ui.components.Vibrator
import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.screen.SkyhubLostControlDialogViewModel
import com.dalrevo.companion.ui.screen.main.AircraftControlButtonsViewModel
import com.dalrevo.companion.ui.screen.main.BatteryTimeIndicatorViewModel
import com.dalrevo.companion.ui.screen.main.LiveStreamIndicatorViewModel
import com.dalrevo.companion.ui.screen.main.RouteControlButtonsViewModel
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.AircraftViewModel
import com.dalrevo.companion.ui.viewmodels.AudioSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.ConnectionViewModel
import com.dalrevo.companion.ui.viewmodels.LiveStreamSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.MissionViewModel
import com.dalrevo.companion.ui.viewmodels.RtkViewModel
import com.dalrevo.companion.widgets.WidgetFocusRequester
import com.dalrevo.companion.widgets.map.IFullRouteResolver
import com.dalrevo.companion.widgets.map.IRouteLibrary
import com.dalrevo.companion.widgets.map.TrackingService
import com.dalrevo.companion.widgets.map.WaypointSelectionController
import com.dalrevo.facade.settings.Environment
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.listenDouble
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import io.micrometer.core.instrument.MeterRegistry
import io.micrometer.core.instrument.composite.CompositeMeterRegistry
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The definition lambdas capture settings, so the log directory and file name are read when each
 * entry is first created, not when the module is declared.
 */
fun appModule(settings: AppSettings) = module {

    // The registry is created once, each time appModule runs, outside any definition. Because of
    // that, the MeterRegistry entry and MeterRegistryManagerImpl share the same object. Calling
    // appModule twice would give two separate registries.
    val registry = CompositeMeterRegistry()
    single<MeterRegistry> {
        registry
    }
    // The captured registry is passed directly rather than through get(), but it is the same
    // instance that the MeterRegistry entry returns.
    single<MeterRegistryManager> {
        MeterRegistryManagerImpl(
            registry,
            settings.logDirectory,
            settings.logFileName
        )
    }

    // Uses the same directory and file name that MeterRegistryManagerImpl receives.
    single<LogManager> {
        AppLogManager(
            settings.logDirectory,
            settings.logFileName
        )
    }

    // Koin does not construct this; it only exposes the static Application.rcLink.
    single<RcLink> {
        Application.rcLink
    }

    // The entry is registered as DataStore<*>, so any get() that asks for a DataStore resolves to
    // the application's single store.
    single<DataStore<*>> {
        (androidApplication() as Application).dataStore
    }

    single<NotificationManager> {
        NotificationManager()
    }
    single<SoundSettingsService> {
        SoundSettingsService(get())
    }
    single<SoundRegistry> {
        DefaultSoundRegistry(androidContext())
    }
    single<SoundService> {
        // The three get() calls are resolved by the parameter types of SoundService's constructor,
        // in the order those parameters are declared.
        SoundService(androidContext(), get(), get(), get())
    }
    // A factory, so each screen that requests it gets its own instance, and no state is shared
    // through Koin.
    factory<AudioSettingsViewModel> {
        AudioSettingsViewModel()
    }
    factory<ConnectionViewModel> {
        // The explicit type arguments pin which registrations get() resolves, rather than relying
        // on inference from the constructor.
        ConnectionViewModel(get<ConnectionManager>(), get<UcsDiscoveringService>(), androidApplication() as Application)
    }
    factory<AircraftViewModel> {
        AircraftViewModel(androidApplication() as Application)
    }
    factory<RtkViewModel> {
        RtkViewModel(androidApplication() as Application)
    }
    factory<AircraftSettingsViewModel> {
        AircraftSettingsViewModel(androidApplication() as Application)
    }
    factory<MissionViewModel> {
        MissionViewModel(androidApplication() as Application)
    }
    factory<SkyhubLostControlDialogViewModel> {
        SkyhubLostControlDialogViewModel(androidApplication() as Application)
    }
    // Eager creation means the DataStore lookup for this service happens when Koin starts, not on
    // first use.
    single<KeyAliasPersistenceService>(createdAtStart = true) {
        DataStoreKeyAliasPersistenceService(get())
    }
    single<Environment> {
        AppEnvironment(androidContext())
    }
    single<SimulatorManager> {
        SimulatorManager(get())
    }
    single<DialogController> {
        DialogController()
    }

    single<RouteTransferReporter> {
        RouteTransferReporter(get())
    }

    // The bind calls make lookups by RouteLibrary or IRouteLibrary return this same singleton.
    single<RouteLibrary> {
        RouteLibrary()
    }.bind(RouteLibrary::class).bind(IRouteLibrary::class)

    // Created eagerly at startup, like the key alias service, and backed by the DataStore resolved
    // through get().
    single<IUcsHciFacade.CredentialsManager>(createdAtStart = true) {
        DataStoreHciCredentialsManager(get())
    }


    factory<UploadPanelViewModel> {
        UploadPanelViewModel(androidApplication() as Application)
    }

    factory<AircraftControlButtonsViewModel> {
        AircraftControlButtonsViewModel(androidApplication() as Application)
    }
    factory<RouteControlButtonsViewModel> {
        RouteControlButtonsViewModel(androidApplication() as Application)
    }

    factory<BatteryTimeIndicatorViewModel> {
        BatteryTimeIndicatorViewModel(androidApplication() as Application)
    }

    factory<LiveStreamIndicatorViewModel> {
        LiveStreamIndicatorViewModel(androidApplication() as Application)
    }

    factory<LiveStreamSettingsViewModel> {
        LiveStreamSettingsViewModel(androidApplication() as Application)
    }

    single<WidgetFocusRequester> {
        WidgetFocusRequester()
    }

    single<WaypointSelectionController> {
        WaypointSelectionController()
    }

    // Created eagerly at startup, even before anything asks for it.
    single<UploadWarningsMapper>(createdAtStart = true) {
        UploadWarningsMapper()
    }

    // Here aircraft is read straight from Application.rcLink, while the uploading-state flow goes
    // through get<RcLink>(). Both reach the same object, because the RcLink entry returns
    // Application.rcLink. The constructor takes six flows by position, so their order here must
    // match its parameters.
    single<ActiveRouteProgressResolver> {
        // combine emits only after both latitude and longitude have produced a value, then on
        // every change of either. Each transformLatest switches to the newest aircraft and drops
        // the flow of the previous one.
        val aircraft = Application.rcLink.listenAircraft()
        // flatMapLatest switches to the flow that ListenFloatFlow returns for each new aircraft.
        // For example, if aircraft A is followed by aircraft B, collection of A's float flow is
        // cancelled and B's begins.
        ActiveRouteProgressResolver(
            // aircraft position; null while either coordinate is unknown
            combine(
                Application.rcLink.listenDouble<FlightController> { it.latitudeField },
                Application.rcLink.listenDouble<FlightController> { it.longitudeField }
            ) { latitude, longitude -> RadiansToLocation()(latitude, longitude) },
            aircraft.transformLatest { emitExecutionState(it) },
            get<RcLink>().rc.transformLatest { emitControllerUploadingState(it) },
            aircraft.transformLatest { emitAircraftState(it) },
            aircraft.flatMapLatest { ListenFloatFlow(it) },
            aircraft.transformLatest { emitWpIndex(it) }
        )
    }.bind(ActiveRouteProgressResolver::class)

    // Builds its own uploading-state flow, separate from the one given to
    // ActiveRouteProgressResolver, so each collects independently.
    single<TrackingService> {
        // When rc emits a new value, transformLatest cancels the emitControllerUploadingState
        // block still running for the previous one.
        TrackingServiceImpl(
            get<RcLink>().rc.transformLatest { emitControllerUploadingState(it) }
        )
    }

    // As with RouteLibrary, lookups by the class or by its IFullRouteResolver interface return one
    // shared instance.
    single<FullRouteResolver> {
        FullRouteResolver()
    }.bind(FullRouteResolver::class).bind(IFullRouteResolver::class)

    // Built on the application context rather than an activity, so the single instance lives as
    // long as the Koin container.
    single<Vibrator> {
        Vibrator(androidContext())
    }
}
