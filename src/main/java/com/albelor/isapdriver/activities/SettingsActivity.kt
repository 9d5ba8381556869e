/*
 * A settings screen that loads the server URL, database, phone number, demo-server flag and
 * auto-sync options from AppPreference into its widgets, replacing empty stored text values with
 * AppConstants defaults. Every edit is written to both AppPreference and the matching static field
 * on AppConstants, so the stored copy and the in-memory copy stay in step. The "isFrom" extra
 * changes the screen: when it is "SplashActivity", the back control marks settings as completed,
 * resets the sync cursors and opens LoginActivity. Otherwise it just closes. It also requests
 * READ_PHONE_STATE and stores a device ID once that is granted.
 */
package com.albelor.isapdriver.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import com.albelor.isapdriver.ISAPApplication
import com.albelor.isapdriver.R
import helper.DemoSettings

class SettingsActivity : AppCompatActivity() {

    private lateinit var lnrBack : LinearLayout
    private lateinit var btnResetSyncDates : TextView
    private lateinit var txtLogin : TextView
    private lateinit var edtURL : EditText
    private lateinit var edtDatabase : EditText
    private lateinit var edtPhoneNumber : EditText
    private lateinit var switchDemoSystem : Switch
    private lateinit var switchAutoSync : Switch
    private lateinit var edtAutoSyncInterval : EditText
    /**
     * Never null: a missing extra gives the text "null" through toString(). It is only ever
     * compared with "SplashActivity".
     */
    var isFrom = ""

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        AppConstants.setStatusBar(this)

        isFrom = intent.getStringExtra("isFrom").toString()

        // Default auto sync to "true" when coming from the splash screen with no stored value.
        if (isFrom == "SplashActivity" &&
            AppPreference.getStringPreference(this, AppPreference.autoSyncEnabled).isEmpty()
        ) {
            AppPreference.setStringPreference(this, AppPreference.autoSyncEnabled, "true")
        }

        lnrBack = findViewById(R.id.lnr_back)
        btnResetSyncDates = findViewById(R.id.btnResetSyncDates)
        txtLogin = findViewById(R.id.txtLogin)
        edtURL = findViewById(R.id.edtURL)
        edtDatabase = findViewById(R.id.edtDatabase)
        edtPhoneNumber = findViewById(R.id.edtPhoneNumber)
        switchDemoSystem = findViewById(R.id.switchDemoSystem)
        switchAutoSync = findViewById(R.id.switchAutoSync)
        edtAutoSyncInterval = findViewById(R.id.edtAutoSyncInterval)

        val urlPrf = AppPreference.getStringPreference(this, AppPreference.settingUrl)
        // An empty stored URL is replaced by AppConstants.defaultUrl. The resolved value is
        // written back below, so the default becomes the stored value from then on.
        val appSettingURLPrf = if (urlPrf.equals("")) AppConstants.defaultUrl else urlPrf

        val dbPrf = AppPreference.getStringPreference(this, AppPreference.settingDatabase)
        val appSettingDatabasePrf = if (dbPrf.equals("")) AppConstants.defaultDatabase else dbPrf

        val phonePrf = AppPreference.getStringPreference(this, AppPreference.settingPhoneNumber)
        val appSettingPhoneNumberPrf = if (phonePrf.equals("")) AppConstants.defaultPhoneNumber else phonePrf

        // This block is skipped only when both the stored value and the default are empty.
        // Otherwise baseURL and settingUrl both get the resolved URL and the cursor moves to the
        // end of the text.
        if(appSettingURLPrf != ""){
            AppConstants.baseURL = appSettingURLPrf
            AppConstants.settingUrl = appSettingURLPrf
            edtURL.setText(appSettingURLPrf)
            edtURL.setSelection(appSettingURLPrf.length)
            edtURL.setSelection(AppConstants.settingUrl.length)
            AppPreference.setStringPreference(this, AppPreference.settingUrl, appSettingURLPrf)
        }

        if(appSettingDatabasePrf != ""){
            AppConstants.settingDatabase = appSettingDatabasePrf
            edtDatabase.setText(appSettingDatabasePrf)
            AppPreference.setStringPreference(this, AppPreference.settingDatabase, appSettingDatabasePrf)
        }

        if(appSettingPhoneNumberPrf != ""){
            AppConstants.settingPhoneNumber = appSettingPhoneNumberPrf
            edtPhoneNumber.setText(appSettingPhoneNumberPrf)
            AppPreference.setStringPreference(this, AppPreference.settingPhoneNumber, appSettingPhoneNumberPrf)
        }

        val isDefaultServer = AppPreference.getStringPreference(this, AppPreference.isDefaultServer)
        // Only the exact text "true" checks the switch. An empty or any other stored value leaves
        // it off.
        if(isDefaultServer.equals("true")){
            // The checked-change listener is attached further down, so setting the state here does
            // not clear or overwrite the database field.
            switchDemoSystem.isChecked = true
        }else{
            switchDemoSystem.isChecked = false
        }

        val storedAutoSyncEnabled = AppPreference.getStringPreference(this, AppPreference.autoSyncEnabled)
        // Enabled unless the stored text is exactly "false". For example, "" gives true, "true"
        // gives true and "false" gives false.
        val isAutoSyncEnabled = !storedAutoSyncEnabled.equals("false")
        switchAutoSync.isChecked = isAutoSyncEnabled

        // Only a value that fails to parse, such as empty text, falls back to 25. A parsed number
        // is shown as stored.
        val storedAutoSyncInterval = AppPreference.getStringPreference(this, AppPreference.autoSyncIntervalSeconds)
            .toIntOrNull() ?: 25
        edtAutoSyncInterval.setText(storedAutoSyncInterval.toString())

        // Saves on hardware Enter or IME Next. Returning false leaves the event unconsumed, so the
        // keyboard's normal action, such as moving focus, still happens.
        edtURL.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_NEXT) {
                val url = edtURL.text.toString().trim()
                AppPreference.setStringPreference(this, AppPreference.settingUrl, url)
                AppConstants.settingUrl = url
                AppConstants.baseURL = AppConstants.settingUrl
            }
            false
        }

        // Covers leaving the field without pressing Enter. It writes the same trimmed URL to the
        // preference, settingUrl and baseURL as the editor-action path does.
        edtURL.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val url = edtURL.text.toString().trim()
                AppPreference.setStringPreference(this, AppPreference.settingUrl, url)
                AppConstants.settingUrl = url
                AppConstants.baseURL = AppConstants.settingUrl
            }
        }

        // The database name is saved the same two ways as the URL, but it only changes
        // settingDatabase, not baseURL.
        edtDatabase.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_NEXT) {
                val databasename = edtDatabase.text.toString().trim()
                AppPreference.setStringPreference(this, AppPreference.settingDatabase, databasename)
                AppConstants.settingDatabase = databasename
            }
            false
        }

        edtDatabase.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val databasename = edtDatabase.text.toString().trim()
                AppPreference.setStringPreference(this, AppPreference.settingDatabase, databasename)
                AppConstants.settingDatabase = databasename
            }
        }

        // The phone number follows the same Enter, Next or focus-loss saving pattern and updates
        // AppConstants.settingPhoneNumber.
        edtPhoneNumber.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_NEXT) {
                val phonenumber = edtPhoneNumber.text.toString().trim()
                AppPreference.setStringPreference(this, AppPreference.settingPhoneNumber, phonenumber)
                AppConstants.settingPhoneNumber = phonenumber
            }
            false
        }

        edtPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val phonenumber = edtPhoneNumber.text.toString().trim()
                AppPreference.setStringPreference(this, AppPreference.settingPhoneNumber, phonenumber)
                AppConstants.settingPhoneNumber = phonenumber
            }
        }

        if(isFrom == "SplashActivity"){
            // The login label only shows on the first-run path from the splash screen. Otherwise
            // it is blank.
            txtLogin.text = getString(R.string.login)
        }else{
            txtLogin.text = ""
        }

        lnrBack.setOnClickListener {
            if(isFrom == "SplashActivity"){
                // Order on the first-run path: mark settings complete, reset all sync cursors so
                // the next sync starts from the default, then open login with isUpdateUserData set
                // and close this screen.
                AppPreference.setStringPreference(this, AppPreference.isSettingsCompleted, "Yes")
                resetSyncDates()
                val intent = Intent(this@SettingsActivity, LoginActivity::class.java)
                intent.putExtra("isUpdateUserData", "Yes")
                startActivity(intent)
                finish()
            }else{
                onBackPressedDispatcher.onBackPressed()
                finish()
            }
        }

        // Request code 101 is the one handled in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 101)
        } else {
            AppPreference.getStringPreference(this, AppPreference.deviceId)
        }

        // Opens StatusMatrixActivity without passing any extras.
        findViewById<TextView>(R.id.btnStatusRules).setOnClickListener {
            startActivity(Intent(this, StatusMatrixActivity::class.java))
        }

        // Same reset as on the first-run back path, followed by a toast confirming it.
        btnResetSyncDates.setOnClickListener {
            resetSyncDates()
            AppConstants.toastMessage(this, "Sync dates reset. Next sync will download everything.")
        }

        // Turning demo on fills the database with DemoSettings.DATABASE. Turning it off clears the
        // field. Either way, the new value replaces whatever was typed and is saved to the
        // preference and to AppConstants.
        switchDemoSystem.setOnCheckedChangeListener { _, isChecked ->
            AppPreference.setStringPreference(this, AppPreference.isDefaultServer, if (isChecked) "true" else "false")
            val database = if (isChecked) DemoSettings.DATABASE else ""
            edtDatabase.setText(database)
            AppPreference.setStringPreference(this, AppPreference.settingDatabase, database)
            AppConstants.settingDatabase = database
        }

        // Stores "true" or "false" and tells the application to hold refreshing whenever auto sync
        // is off.
        switchAutoSync.setOnCheckedChangeListener { _, isChecked ->
            AppPreference.setStringPreference(
                this,
                AppPreference.autoSyncEnabled,
                if (isChecked) "true" else "false"
            )
            (application as ISAPApplication).setHoldRefresh(!isChecked)
        }

        edtAutoSyncInterval.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_NEXT) {
                persistAutoSyncInterval()
            }
            false
        }

        edtAutoSyncInterval.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                persistAutoSyncInterval()
            }
        }
    }

    // Falls back to 25 seconds when the input is not a positive number.
    private fun persistAutoSyncInterval() {
        // Trimmed input that does not parse, or is zero or negative, becomes 25. For example, " 40
        // " gives 40, while "0" or "abc" give 25.
        val seconds = edtAutoSyncInterval.text.toString().trim().toIntOrNull()
            ?.takeIf { it > 0 }
            ?: 25
        // The field is rewritten with the normalised number, so it never keeps showing a rejected
        // entry.
        edtAutoSyncInterval.setText(seconds.toString())
        // The new interval is stored before restartSyncWithCurrentSettings is called.
        AppPreference.setStringPreference(this, AppPreference.autoSyncIntervalSeconds, seconds.toString())
        (application as ISAPApplication).restartSyncWithCurrentSettings()
    }

    /**
     * Sets the cursors for settings, users, tasks, routes and lines to
     * AppConstants.DEFAULT_LAST_SYNC.
     */
    private fun resetSyncDates() {
        val cursorPrefs = listOf(
            AppPreference.KEY_LAST_SYNC_SETTINGS,
            AppPreference.KEY_LAST_SYNC_USERS,
            AppPreference.KEY_LAST_SYNC_TASKS,
            AppPreference.KEY_LAST_SYNC_ROUTES,
            AppPreference.KEY_LAST_SYNC_LINES
        )
        for (collection in cursorPrefs) {
            AppPreference.setSyncCursor(this, collection, AppConstants.DEFAULT_LAST_SYNC)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the READ_PHONE_STATE request made in onCreate uses code 101.
        if (requestCode == 101) {
            // An interrupted request gives empty results: a cancellation, which changes nothing.
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks the permission again before reading the device ID. If the check fails, it
                // returns without changing any stored ID.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // The ID is stored both in preferences and on AppConstants.deviceId.
                val deviceId = AppConstants.getDeviceID(this)
                AppPreference.setStringPreference(this, AppPreference.deviceId, deviceId)
                AppConstants.deviceId = deviceId
            } else {
                // On denial, the stored and in-memory device IDs are both set to empty.
                AppPreference.setStringPreference(this, AppPreference.deviceId, "")
                AppConstants.deviceId = ""
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
