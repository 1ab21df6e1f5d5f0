package com.dalrevo.companion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View

import androidx.test.core.app.ApplicationProvider

import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.companion.ui.screen.splash.SplashActivity

import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app under Robolectric the way Android starts it: the manifest's [Application] (which
 * Robolectric creates), the launcher [SplashActivity], then the [MainActivity] it opens.
 *
 * In Robolectric's paused looper mode the clock stands still; [advance] moves it in steps, running
 * the main looper at each step and giving the app's own threads a moment of real time. [say]
 * receives what the run passes through.
 */
class AppRun(private val say: (String) -> Unit = {}) {

    val app: Application get() = ApplicationProvider.getApplicationContext()

    val controllers = mutableListOf<ActivityController<out Activity>>()

    fun grantPermissions() {
        shadowOf(app).grantPermissions(*PERMISSIONS)
    }

    /** Advances the clock by [millis], in steps. */
    fun advance(millis: Long) {
        var left = millis
        while (left > 0) {
            val step = minOf(STEP_MS, left)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(REAL_PAUSE_MS)
            left -= step
        }
    }

    /** Advances until [value] is not null and returns it; fails after [timeoutMs] of app time. */
    fun <T : Any> await(what: String, timeoutMs: Long = 30_000, value: () -> T?): T {
        var waited = 0L
        while (true) {
            value()?.let { return it }
            check(waited < timeoutMs) { "No $what within $timeoutMs ms." }
            advance(STEP_MS)
            waited += STEP_MS
        }
    }

    /** Runs [block] on its own thread while the clock advances, and returns its result. */
    fun <T> during(block: () -> T): T {
        var result: Result<T>? = null
        val worker = thread(name = "app-run-worker") { result = runCatching(block) }
        await("answer", timeoutMs = 60_000) { result.takeIf { !worker.isAlive } }
        return result!!.getOrThrow()
    }

    fun awaitTrue(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        await(what, timeoutMs) { true.takeIf { condition() } }
    }

    /** Starts the launcher activity as Android does. */
    fun startSplash(): SplashActivity {
        say("Application: ${app.javaClass.name}, integration service: ${Application.integrationService.javaClass.simpleName}")
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controllers += controller
        say("SplashActivity started")
        return controller.get()
    }

    /** Waits for the app to start an activity of [type] and starts it. */
    fun <A : Activity> awaitStarted(type: Class<A>, timeoutMs: Long = 30_000): A {
        val intent = await("start of ${type.simpleName}", timeoutMs) { startedIntent(type) }
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        say("${type.simpleName} started")
        return controller.get()
    }

    private fun startedIntent(type: Class<*>): Intent? {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return null
            say("Started: ${intent.component?.className}")
            if (intent.component?.className == type.name) return intent
        }
    }

    /** Starts the app with its permissions granted and returns the main screen. */
    fun startToMain(): MainActivity {
        grantPermissions()
        startSplash()
        return awaitStarted(MainActivity::class.java)
    }

    /** Destroys the activities this run started, newest first. */
    fun finish() {
        controllers.asReversed().forEach { controller ->
            runCatching { controller.pause().stop().destroy() }
        }
        controllers.clear()
    }

    /**
     * Draws [activity]'s window, with any dialogs shown over it centred on top, into a PNG under
     * target/screens/ and returns the file.
     */
    fun screenshot(activity: Activity, name: String): File {
        advance(STEP_MS)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        root.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val view: View = dialog.window?.decorView ?: return@forEach
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        val file = File(SCREENS_DIR, "$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("Screenshot: ${file.path}")
        return file
    }

    companion object {
        const val STEP_MS = 100L
        private const val REAL_PAUSE_MS = 20L

        /** A landscape screen like the controller's: 960x540 dp at 2x. */
        const val SCREEN = "w960dp-h540dp-land-xhdpi"

        val SCREENS_DIR = File("target/screens")

        val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
    }
}
