/*
 * Boots the application behind a splash screen that shows a changing status line. onCreate starts
 * Koin with all modules, launches metrics startup from stored preferences in the application
 * scope, starts the integration service and asks for any missing runtime permissions. Once every
 * permission is granted, onAndroidPermissionsGranted loads the preserved settings, migrates route
 * storage, builds the app settings and UgCS command list, creates the RC link and opens
 * MainActivity. Any failure on this path opens InitializationFailureActivity with a message and
 * finishes this activity. The initializationStatus state is written by both steps and read by the
 * Compose screen, so the user sees each phase.
 */
package com.dalrevo.companion.ui.screen.splash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.dalrevo.companion.Application
import com.dalrevo.companion.BuildConfig
import com.dalrevo.companion.BuildType
import com.dalrevo.companion.R
import com.dalrevo.companion.cryptoraphy.cryptographyModule
import com.dalrevo.companion.dataStore
import com.dalrevo.companion.datastore.MetricsOnlineSettings
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.datastore.Settings
import com.dalrevo.companion.diagnostics.LogManager
import com.dalrevo.companion.diagnostics.zipFiles
import com.dalrevo.companion.commands.routeLibClearCommand
import com.dalrevo.companion.commands.routeLibPullCommand
import com.dalrevo.companion.commands.routeLibUploadCommand
import com.dalrevo.companion.metrics.MeterRegistryManager
import com.dalrevo.companion.route.RouteStorageMigrator
import com.dalrevo.companion.route.routeModule
import com.dalrevo.companion.ui.components.theme.UgcsCompanionTheme
import com.dalrevo.companion.ui.screen.failure.InitializationFailureActivity
import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.companion.ui.theme.ugcsFontFamily
import com.dalrevo.companion.registerAircraftOnStation
import com.dalrevo.companion.ucsFacadeModule
import com.dalrevo.companion.utils.getPermissionsGroupsDescriptionByKey
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.settings.ExperimentalFeatures
import com.dalrevo.facade.vehicleFacadeModule
import com.dalrevo.ucs.hci.facade.hciFacadeModule

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

import timber.log.Timber

import ucs.vsm.sdk.UcsFacade
import ucs.vsm.sdk.commands.CommandHandler
import ucs.vsm.sdk.commands.CommandResult
import ucs.vsm.sdk.commands.CommandWithResultHandler
import ucs.vsm.sdk.commands.command
import ucs.vsm.sdk.commands.commandWithResult

class SplashActivity : ComponentActivity() {

    companion object {
        /**
         * Marker that an exception message can carry. Only the text after its first occurrence
         * reaches the failure screen, so "load failed description: No GPS" is shown as "No GPS".
         */
        private const val DESCRIPTION_FLAG = "description:"
    }

    /**
     * inject is lazy, so both fields are resolved from Koin on first use. That first use comes
     * only after startKoin in onCreate has succeeded.
     */
    private val logManager by inject<LogManager>()
    private val routeStorageMigrator by inject<RouteStorageMigrator>()
    /**
     * Compose state, so each assignment from onCreate or from the coroutine recomposes
     * SplashScreen with the new text.
     */
    private val initializationStatus = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content is set before the slow startup work, so the splash is visible while it runs.
        setContent {
            val systemUiController = rememberSystemUiController()

            systemUiController.isStatusBarVisible = false

            UgcsCompanionTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    SplashScreen(initializationStatus)
                }
            }
        }

        initializationStatus.value = getString(R.string.splash_screen_status_initialization)

        // Check for missing permissions. If some permissions are missed, user
        // will be prompted with permission request dialogs.
        val requiredPermissions = getRequiredPermissions()
        // Permissions are checked before Koin starts, but the result is only acted on after the
        // integration service has been started.
        val missingPermissions = checkForMissingPermission(applicationContext, requiredPermissions)

        try {
            // Koin throws if a global context is already started. Every throwable here is mapped
            // to the "already running" message.
            startKoin {
                androidContext(applicationContext)

                // getLocalRouteStorage is evaluated once per module that needs it, and each call
                // returns the same filesDir/routes_storage directory.
                modules(
                    *Application.modules.toTypedArray(),
                    ucsFacadeModule(Application.settings),
                    vehicleFacadeModule(getLocalRouteStorage()),
                    cryptographyModule(filesDir),
                    hciFacadeModule(),
                    routeModule(getLocalRouteStorage())
                )
            }
        } catch (e: Throwable) {
            Timber.e(e)
            val errorMessage = getString(R.string.companion_is_already_running)
            startFailureActivity(errorMessage)
            // Returning here skips metrics, the integration service and the permission flow,
            // because the failure activity has already taken over.
            return
        }

        val app = application as Application
        val scope = app.coroutineScope

        // Runs in the application scope rather than the activity's, so metrics startup is not
        // cancelled when this activity finishes. Its errors are only logged and never block
        // startup.
        scope.launch {
            try {
                // first() takes a single snapshot of the DataStore preferences rather than
                // observing later changes.
                val prefs = app.dataStore.data.first()

                // 1. Turn on file metrics if enabled
                val registryManager = getKoin().get<MeterRegistryManager>()

                val file = prefs[PreferencesConstants.metricsSaveToFile]
                val isMinifiedBuild = BuildType.current == BuildType.Release

                // First run, if settings is not saved yet
                val fileEnabled = file ?: !isMinifiedBuild
                if (fileEnabled) {
                    registryManager.enableFile()
                    Timber.d("File metrics collecting started up.")
                }

                // 2. Online if setting is present and URL not empty
                val settings = MetricsOnlineSettings(
                    sendOnline = prefs[PreferencesConstants.metricsSendOnline] ?: false,
                    endpoint   = prefs[PreferencesConstants.metricsEndpoint] ?: "",
                    dbName     = prefs[PreferencesConstants.metricsDbName] ?: "companion_metrics"
                )

                // Both conditions must hold. Turning sendOnline on without a configured endpoint
                // starts nothing online.
                if (settings.sendOnline && settings.isConfigured) {
                    registryManager.enableOnline(
                        endpoint = settings.endpoint,
                        dbName   = settings.dbName
                    )
                    Timber.d("Online metrics collecting started up. Collecting metrics to ${settings.endpoint}, db='${settings.dbName}'.")
                }
            } catch (e : Throwable) {
                Timber.e(e, "Metrics startup failed.")
            }
        }

        // Start the integration service.
        val integrationService = Application.integrationService
        // The service is started whatever the permission outcome, so it is already running when a
        // denial opens the failure screen.
        integrationService.start()

        if (missingPermissions.isNotEmpty()) {
            val permissionsForRequest = missingPermissions.toTypedArray()

            Timber.w("Permissions not granted for: %s", missingPermissions)
            initializationStatus.value = getString(R.string.splash_screen_status_request_permissions)

            // The launcher is registered in onCreate, because the Activity Result API only accepts
            // registration before the activity reaches STARTED.
            val requestPermissionLauncher =
                registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionsMap ->
                    if (permissionsMap.values.any { isGranted -> !isGranted }) {
                        val notGrappedPermissionKeys = permissionsMap
                            .filterValues { isGranted -> !isGranted }
                            .keys
                        val permissionsGroupsDescription = getString(
                            R.string.splash_screen_status_permission_no_granted,
                            getPermissionsGroupsDescriptionByKey(
                                applicationContext = this.applicationContext, notGrappedPermissionKeys
                            )
                        )

                        startFailureActivity(permissionsGroupsDescription)
                    } else {
                        onAndroidPermissionsGranted()
                    }
                }

            requestPermissionLauncher.launch(permissionsForRequest)
        } else {
            onAndroidPermissionsGranted()
        }
    }

    /**
     * Returns filesDir/routes_storage and creates it when absent. If a plain file already has that
     * name, mkdirs fails and the exception is thrown.
     */
    private fun getLocalRouteStorage() : File {
        val storageDirectory = File(filesDir, "routes_storage")
        if ((!storageDirectory.exists() || !storageDirectory.isDirectory) && !storageDirectory.mkdirs())
            throw UnsupportedOperationException("Impossible to create the local routes storage directory.")
        return storageDirectory
    }

    private fun startFailureActivity(errorMessage: String) {
        // finish removes the splash from the back stack, so Back from the failure screen does not
        // return here.
        startActivity(InitializationFailureActivity.createIntent(this, errorMessage))
        finish()
    }

    private fun onAndroidPermissionsGranted() {
        lifecycleScope.launch {
            // With CREATED the block starts once and is cancelled only when the activity is
            // destroyed. In practice it runs at most once per activity instance.
            repeatOnLifecycle(Lifecycle.State.CREATED) {

                initializationStatus.value = getString(R.string.splash_screen_status_initialization)

                val isMinifiedBuild = BuildType.current == BuildType.Release

                try {
                    // Restore preserved values from preferences.
                    var preservedExperimentalFeaturesActivated: Flow<ExperimentalFeatures>? = null

                    // A load error here yields null instead of throwing. The checkNotNull calls
                    // below turn that null into a failure only after the route migration has run.
                    // If loading the experimental features throws, both values stay null.
                    val preservedAllowToManageSimulatorFromUgCs = try {
                        preservedExperimentalFeaturesActivated =
                            Settings.ExperimentalFeatures.loadPreservedData(applicationContext)

                        // The default applies only when nothing is stored: true for non-Release
                        // builds and false for Release.
                        Settings.AllowToManageSimulatorFromUgCS
                            // In release builds managing the simulator from UgCS is not allowed by default.
                            .loadPreservedData(applicationContext, isMinifiedBuild.not())
                            .first()
                    } catch (throwable: Throwable) {
                        Timber.e(throwable,"Cannot load preserved values.")
                        null
                    }

                    // Migrate the route storage before opening the main screen.
                    withContext(Dispatchers.IO) {
                        routeStorageMigrator.migrate()
                    }

                    // An empty NTRIP configuration becomes null, so AppSettings receives null
                    // rather than empty settings.
                    val preservedNtripSettings = try {
                        Settings.Ntrip
                            .loadPreservedData(applicationContext)
                            .first()
                            .let { with(Settings.Ntrip) { it.toNtripSettings() } }
                            .takeUnless { it.isEmpty }
                    } catch (e: Throwable) {
                        // The original exception is kept as the cause of this fixed message, which
                        // contains no description marker, so the failure screen shows all of it.
                        throw Exception("Cannot load preserved NTRIP values.", e)
                    }

                    // Prepare the integration service.
                    val integrationService = Application.integrationService

                    // checkNotNull throws IllegalStateException with this text. The text carries
                    // no description marker, so the failure screen shows it whole.
                    checkNotNull(preservedExperimentalFeaturesActivated) { "Cannot load preserved experimental features values." }
                    checkNotNull(preservedAllowToManageSimulatorFromUgCs) { "Cannot load allow to manage simulator from UgCS." }

                    if (isMinifiedBuild.not()) {
                        Timber.d("Loaded NTRIP settings: $preservedNtripSettings")
                    }

                    // Application settings used for getting RC link.
                    val applicationSettings = AppSettings(
                        version = "1.14.3+2671",
                        ntripSettings = preservedNtripSettings,
                        isExperimentalBuild = isMinifiedBuild.not(),
                        allowToManageSimulatorFromUgcs = preservedAllowToManageSimulatorFromUgCs,
                        experimentalFeatures = preservedExperimentalFeaturesActivated,
                    )

                    // Prepare the list of known commands that could be executed from UgCS.
                    val commands = listOf(
                        commandWithResult(
                            name = "logs_download",
                            handler = object : CommandWithResultHandler {
                                // Zips the logs directory in memory. An empty archive gives a text
                                // result. Otherwise the bytes are written as
                                // companion_log_yyyy-MM-dd--HH-mm-ss.zip inside that same logs
                                // directory, and that file is returned as the result. Locale.US
                                // keeps the digits in the name ASCII on any device locale.
                                override suspend fun execute(): CommandResult {
                                    val logsBytes = zipFiles(logManager.logsDirectory)
                                    return if (logsBytes.isEmpty()) {
                                        CommandResult.SuccessWithResult("No logs.")
                                    } else {
                                        val dateFormat = SimpleDateFormat("yyyy-MM-dd--HH-mm-ss", Locale.US)
                                        val currentTimestamp = System.currentTimeMillis()
                                        val date = dateFormat.format(currentTimestamp)

                                        val file =
                                            File("${logManager.logsDirectory.absolutePath}/companion_log_$date.zip")

                                        // TODO: Don't block the existing thread!
                                        FileOutputStream(file).use {
                                            it.write(logsBytes)
                                        }

                                        CommandResult.SuccessWithResult(
                                            resultFiles = listOf(CommandResult.ResultFile.autoCloseable(file))
                                        )
                                    }
                                }
                            }
                        ),
                        command(
                            name = "logs_clear",
                            handler = object : CommandHandler {
                                // Returns no result. Any zip written by logs_download sits in the
                                // logs directory, so it can be cleared too.
                                override suspend fun execute() {
                                    logManager.clearAllLogs()
                                }
                            }
                        ),
                        routeLibPullCommand(),
                        routeLibUploadCommand(),
                        routeLibClearCommand()
                    )

                    // Assigned before the registration coroutine and MainActivity start, because
                    // both read Application.rcLink.
                    Application.rcLink =
                        integrationService.createRcLink(
                            context = applicationContext,
                            properties = applicationSettings,
                            commands = commands
                        )
                    // The station facade registers the aircraft of the link on every station
                    // that connects, for as long as the application lives.
                    (application as Application).coroutineScope.launch {
                        // Launched in the application scope so it keeps running after this
                        // activity finishes a few lines later.
                        registerAircraftOnStation(Application.rcLink, getKoin().get<UcsFacade>())
                    }

                    // MainActivity is opened only after every step above has succeeded. finish
                    // keeps the splash out of the back stack.
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                } catch (throwable: Throwable) {
                    Timber.e(throwable)
                    // substringAfter returns the whole string when the marker is absent. ifEmpty
                    // covers a marker with nothing after it, so "x description:" falls back to the
                    // full message. A null message uses the generic unknown-error text.
                    val errorMessage = throwable
                        .localizedMessage
                        ?.let { message ->
                            message
                                .substringAfter(DESCRIPTION_FLAG)
                                .trim()
                                .ifEmpty { message }
                        }
                        ?: getString(R.string.fail_activity_unknown_error_text)

                    // The extracted text is inserted into the "initialization failed" status
                    // format.
                    val failureMessage = getString(R.string.splash_screen_status_initialization_failed, errorMessage)
                    startFailureActivity(failureMessage)
                }
            }
        }
    }

    /**
     * Location permissions are always required, and notifications are required on API 33 and
     * above. Storage permissions are added only when the IS_MODERN build flag is also false.
     */
    private fun getRequiredPermissions(): Array<String> {
        val requiredPermissionList: MutableList<String> = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissionList.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Only API < 29 needs external storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !BuildConfig.IS_MODERN) {
            requiredPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requiredPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        return requiredPermissionList.toTypedArray()
    }

    /**
     * Keeps the order of the required list and returns an empty list when everything is granted.
     * onCreate uses that empty case to skip the request dialog.
     */
    private fun checkForMissingPermission(ctx: Context, requiredPermissionList: Array<String>): List<String> {
        val missedPermissionList = arrayListOf<String>()
        requiredPermissionList.forEach { permission ->
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                missedPermissionList.add(permission)
            }
        }
        return missedPermissionList
    }

    @Preview
    @Composable
    fun Preview() {
        UgcsCompanionTheme {
            SplashScreen(initializationStatus)
        }
    }

    @Composable
    private fun SplashScreen(initializationStatus: MutableState<String>) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ugcs_logo),
                contentDescription = stringResource(id = R.string.ugcs)
            )

            Text(
                text = stringResource(R.string.short_app_name),
                fontFamily = ugcsFontFamily,
                style = MaterialTheme.typography.headlineLarge
            )

            Text(
                text = initializationStatus.value,
                fontFamily = ugcsFontFamily,
                style = MaterialTheme.typography.labelLarge
            )

            // The same literal is passed as the version in AppSettings, so both places must change
            // together.
            Text(
                text = "1.14.3+2671",
                fontFamily = ugcsFontFamily,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
