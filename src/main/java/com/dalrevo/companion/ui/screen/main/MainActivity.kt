package com.dalrevo.companion.ui.screen.main

import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.Application
import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.Settings
import com.dalrevo.companion.notifications.NotificationManager
import com.dalrevo.companion.providers.RcLocationProvider
import com.dalrevo.companion.simulator.SimulatorManager
import com.dalrevo.companion.sound.SoundService
import com.dalrevo.companion.ui.components.theme.UgcsCompanionTheme
import com.dalrevo.companion.ui.screen.UserLoginDialogViewModel
import com.dalrevo.companion.widgets.MasterWidget
import com.dalrevo.companion.widgets.PrimaryCompactWidget
import com.dalrevo.companion.widgets.SecondaryCompactWidget
import com.dalrevo.facade.TelemetryLogger
import com.dalrevo.facade.settings.ExperimentalFeature
import com.dalrevo.facade.settings.ExperimentalFeatures
import com.dalrevo.facade.vehicle.listenAircraft

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * The main screen. While it lives it runs the notification manager, the simulator manager, the
 * sound service and the telemetry logger, and feeds the remote controller's own location to the
 * flight controller of the connected aircraft.
 */
class MainActivity : ComponentActivity() {

    /**
     * The panel drawn over the main screen; [Main] draws none.
     */
    enum class OpenedPanel {
        Main,
        Menu,
        Upload,
        MissionRouteLibrary,
        SelectStartWaypoint,
    }

    private val notificationManager: NotificationManager by inject()
    private val simulatorManager: SimulatorManager by inject()
    private val soundService: SoundService by inject()
    private val telemetryLogger: TelemetryLogger by inject()

    /**
     * Set by [RcTelemetryCollector] while an aircraft is connected; closed when it goes away and
     * when the screen is destroyed.
     */
    var rcLocationProvider: RcLocationProvider? = null

    private val openedPanel = mutableStateOf(OpenedPanel.Main)

    /** Time of the last Back press on the main panel, for the press-twice-to-leave rule. */
    private var lastBackPressTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        notificationManager.start()
        simulatorManager.start()
        soundService.start()
        telemetryLogger.start()

        lifecycleScope.launch {
            Application.rcLink.listenAircraft().collect(RcTelemetryCollector(this@MainActivity))
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack()
        })

        val experimentalFeaturesFlow = Settings.ExperimentalFeatures.loadPreservedData(applicationContext)
        val aircraftControlButtonsXoffset = mutableFloatStateOf(0f)
        val aircraftControlButtonsYoffset = mutableFloatStateOf(0f)

        setContent {
            val experimentalFeatures = experimentalFeaturesFlow.collectAsState(ExperimentalFeatures(null))
            val useLightTheme = experimentalFeatures.value.set
                ?.filterIsInstance<ExperimentalFeature.UseLightTheme>()
                ?.firstOrNull()?.enabled ?: false

            UgcsCompanionTheme(useLightTheme = useLightTheme) {
                val content = remember {
                    MainSurfaceContent(
                        this,
                        openedPanel,
                        experimentalFeatures,
                        aircraftControlButtonsXoffset,
                        aircraftControlButtonsYoffset,
                    )
                }
                content()
            }
        }
    }

    /**
     * Back closes an opened panel. On the main panel a first press only warns; a second one
     * within [EXIT_INTERVAL_MS] leaves the app and shuts the application down.
     */
    private fun onBack() {
        if (openedPanel.value != OpenedPanel.Main) {
            openedPanel.value = OpenedPanel.Main
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (lastBackPressTime != 0L && now - lastBackPressTime < EXIT_INTERVAL_MS) {
            Timber.i("Leaving the application on user request.")
            finish()
            (application as Application).onDestroy()
        } else {
            lastBackPressTime = now
            Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        rcLocationProvider?.close()
        rcLocationProvider = null
        telemetryLogger.stop()
        soundService.close()
        simulatorManager.close()
        notificationManager.stop()
        super.onDestroy()
    }

    /**
     * The widget area under the top bar: the master widget fills it, the two compact carousels sit
     * in the bottom corners.
     */
    @Composable
    fun Widgets(modifier: Modifier = Modifier) {
        Box(modifier = modifier.fillMaxSize()) {
            MasterWidget(Modifier.fillMaxSize())
            PrimaryCompactWidget()
            SecondaryCompactWidget()
        }
    }

    /**
     * The ground-station login dialog, shown while its view model asks for it (after an
     * authentication failure).
     */
    @Composable
    fun AuthorizationDialog() {
        val userLoginDialogViewModel: UserLoginDialogViewModel = viewModel()
        val uiState by userLoginDialogViewModel.uiState.collectAsState()
        if (uiState.isVisible) {
            AuthorizationDialogContent(userLoginDialogViewModel)
        }
    }

    companion object {
        private const val EXIT_INTERVAL_MS = 2000L
    }
}
