/*
 * Shows a full-screen splash with the app version, loads saved settings, then waits 2.5 seconds on
 * the main looper before choosing the next screen. A stored preference equal to "Yes" leads to
 * login. Any other value opens settings, tagged with the splash as its caller. Either way the
 * splash finishes itself, so Back cannot return to it.
 */
package com.albelor.isapdriver.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import com.albelor.isapdriver.R

class SplashActivity : AppCompatActivity() {
    private lateinit var textVersion: TextView
    private lateinit var imgSplashBackgroundDynamic: ImageView
    private lateinit var linSplashBackgroundDefault: LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Hides the status bar so the splash fills the whole screen.
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
        textVersion = findViewById(R.id.textVersion)
        imgSplashBackgroundDynamic = findViewById(R.id.imgSplashBackgroundDynamic)
        linSplashBackgroundDefault = findViewById(R.id.linSplashBackgroundDefault)
        // Retrieve and display version information
        val versionName = AppConstants.getAppVersion(this)
        textVersion.text = "Version: $versionName"
        AppConstants.loadSavedSettings(this)

        goToNextScreen()
    }

    private fun goToNextScreen() {
        // Use a handler for splash screen delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Check if settings are complete to determine starting activity
            val isSettingsComplete = AppPreference.getStringPreference(this, AppPreference.isSettingsCompleted)
            // The match is exact and case-sensitive, so "yes" or any other value falls through to
            // the settings branch.
            if (isSettingsComplete == "Yes") {
                // Navigate to LoginActivity
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                // Finishing removes the splash from the back stack.
                finish()
            } else {
                // Navigate to SettingsActivity for first-time setup
                val intent = Intent(this, SettingsActivity::class.java).apply {
                    // Records the caller's name under the "isFrom" key so the settings screen can
                    // tell how it was opened.
                    putExtra("isFrom", "SplashActivity")
                }
                startActivity(intent)
                finish()
            }
        }, 2500) // Display splash for 2.5 seconds
    }
}
