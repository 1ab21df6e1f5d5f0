package com.dalrevo.companion.ui.screen.menu

import android.content.ComponentName
import android.content.Context

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import com.dalrevo.companion.cryptoraphy.KeyAliasPersistenceService
import com.dalrevo.companion.cryptoraphy.cryptographyModule
import com.dalrevo.companion.dataStore
import com.dalrevo.companion.datastore.DataStoreKeyAliasPersistenceService
import com.dalrevo.companion.facade.dji.m300.AircraftIntegrationService
import com.dalrevo.companion.facade.dji.m300.vehicle.DjiRcLink
import com.dalrevo.companion.facade.dji.m300.vehicleFacadeIntegrationModule
import com.dalrevo.companion.metrics.MeterRegistryManager
import com.dalrevo.companion.metrics.MeterRegistryManagerImpl
import com.dalrevo.companion.settings.AppEnvironment
import com.dalrevo.companion.settings.DataStoreHciCredentialsManager
import com.dalrevo.companion.simulator.SimulatorManager
import com.dalrevo.companion.sound.SoundSettingsService
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.AudioSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.LiveStreamSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.RtkViewModel
import com.dalrevo.dji.msdk4.facade.registerApp
import com.dalrevo.facade.serializationModule
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.settings.Environment
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.persistStateModule
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.google.crypto.tink.aead.AeadConfig

import dji.sdk.sdkmanager.DJISDKManager

import io.micrometer.core.instrument.MeterRegistry
import io.micrometer.core.instrument.composite.CompositeMeterRegistry

import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf

/**
 * Starts what the settings menu needs the way the app's module does (store, cryptography,
 * metrics, credentials, simulator manager, view models), connects the simulated aircraft through
 * the DJI stand-in and shows [MenuScreen] in an activity.
 */
class SettingsMenuFixture {
    val context: Context = ApplicationProvider.getApplicationContext()
    val dataStore: DataStore<Preferences> = context.dataStore
    val registry = CompositeMeterRegistry()
    val metricsDirectory: File = Files.createTempDirectory("metrics").toFile()
    private val keyDirectory: File = Files.createTempDirectory("keys").toFile()
    lateinit var rcLink: RcLink
        private set
    lateinit var aircraft: Aircraft
        private set
    var closed = false
        private set
    /** Follows the store from a background thread, so reading it never waits on the store. */
    private val latestPreferences = AtomicReference<Preferences?>(null)
    private val storeWatcher = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun start() = runBlocking {
        dataStore.edit { it.clear() }
        storeWatcher.launch { dataStore.data.collect { latestPreferences.set(it) } }
        AeadConfig.register()
        val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val integration = AircraftIntegrationService()
        startKoin {
            androidContext(context)
            modules(
                vehicleFacadeIntegrationModule(),
                serializationModule(integration.serializersModule),
                persistStateModule(database),
                cryptographyModule(keyDirectory),
                module {
                    single<DataStore<*>> { dataStore }
                    single<KeyAliasPersistenceService> { DataStoreKeyAliasPersistenceService(get()) }
                    single<Environment> { AppEnvironment(androidContext()) }
                    single<MeterRegistry> { registry }
                    single<MeterRegistryManager> { MeterRegistryManagerImpl(registry, metricsDirectory, "log.txt") }
                    single<RcLink> { rcLink }
                    single { SoundSettingsService(get()) }
                    single<IUcsHciFacade.CredentialsManager> { DataStoreHciCredentialsManager(get()) }
                    single { SimulatorManager(get()) }
                    factory { AudioSettingsViewModel() }
                    factory { RtkViewModel(androidApplication()) }
                    factory { AircraftSettingsViewModel(androidApplication()) }
                    factory { LiveStreamSettingsViewModel(androidApplication()) }
                }
            )
        }
        // The steps DjiRcLink.initialize takes; the app registers once per process.
        val sdkManager = DJISDKManager.getInstance()
        sdkManager.setCallbackRunInUIThread(false)
        if (!registered) {
            sdkManager.registerApp(context)
            registered = true
        }
        sdkManager.startConnectionToProduct()
        rcLink = DjiRcLink(AppSettings(), emptyList())
        aircraft = withTimeout(20_000) { rcLink.listenAircraft().filterNotNull().first() }
    }

    fun stop() {
        try {
            rcLink.onDestroy()
            // Stops the metrics publishers that a test switched on.
            GlobalContext.get().get<MeterRegistryManager>().close()
        } finally {
            storeWatcher.cancel()
            stopKoin()
            metricsDirectory.deleteRecursively()
            keyDirectory.deleteRecursively()
        }
    }

    /** Shows the menu in a plain activity; [closed] turns true when the menu asks to close. */
    fun launchMenu(): ActivityScenario<ComponentActivity> {
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        return ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                // Each test starts its own Koin; this hands the current one to the composables.
                KoinContext {
                    MaterialTheme {
                        MenuScreen(onClose = { closed = true })
                    }
                }
            }
        }
    }

    private companion object {
        var registered = false
    }

    /** The stored value of [key] now, as last seen by the store's collector. */
    fun <T> stored(key: Preferences.Key<T>): T? = latestPreferences.get()?.get(key)

    /** The latest value [flow] has, or null when it has none within a second. */
    fun <T : Any> latest(flow: Flow<T?>): T? = runBlocking { withTimeoutOrNull(1_000) { flow.filterNotNull().first() } }
}

/**
 * Waits for [condition], letting the main looper run in between: work that a store or a view
 * model hands back to the main thread runs only then (unlike in ComposeTestRule.waitUntil).
 */
fun ComposeTestRule.awaitCondition(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met within $timeoutMillis ms." }
        Thread.sleep(20)
    }
}
