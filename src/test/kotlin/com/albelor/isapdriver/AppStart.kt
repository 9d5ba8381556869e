package com.albelor.isapdriver

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/**
 * The host's part of a start, run by start.sh (not by the test suite): a device with network
 * whose Server URL setting is app.server.url, then the manifest's launcher activity, following
 * each screen the app opens on its own; prints the screen it reaches and what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val url = System.getProperty("app.server.url") ?: return
        val app = TestSupport.context
        TestSupport.online()
        AppPreference.setStringPreference(app, AppPreference.settingUrl, url)
        AppConstants.loadSavedSettings(app)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = Robolectric.buildActivity(Activity::class.java.classLoader!!
            .loadClass(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        while (true) {
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                Thread.sleep(20)
            }
            // Other apps' screens (the permission dialog, a browser) stay with the host.
            val next = generateSequence { shadowOf(screen).nextStartedActivity }
                .firstOrNull { it.component?.packageName == app.packageName } ?: break
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            screen = Robolectric.buildActivity(type, next).setup().get()
        }
        println("Showing ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
