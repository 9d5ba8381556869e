/*
 * Runs the driver login screen. It offers locally stored users in an autocomplete, checks the
 * typed username and password against the local database, and opens the task list for the driver's
 * active route. Before a successful login it refreshes settings from the server under an 8-second
 * cap and, if unsent local data exists, waits until the driver acknowledges a dialog. Manual
 * download is a chain of settings, users, routes, tasks and lines, where each successful step
 * launches the next and saves a per-table cursor that later requests send as their date. Most
 * network steps share the relativeProgress overlay, showing it at the start and hiding it in their
 * own success or failure branch.
 */
package com.albelor.isapdriver.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.room.withTransaction
import com.example.isapscanner.APISetup.API
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import com.albelor.isapdriver.ISAPApplication
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.linesManagement.LineStore
import databaseHelper.settingsManagement.SettingEntity
import databaseHelper.syncManagement.SyncManager
import databaseHelper.syncManagement.SyncRepository
import helper.LogOffMessage
import helper.LoginCheck
import helper.ServerClock
import helper.ServerClockStore
import java.io.File
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class LoginActivity : AppCompatActivity() {

    /**
     * Public and reassigned in onResume when AppDatabase returns a different instance; every query
     * in this class reads through this property.
     */
    lateinit var db: AppDatabase
    private lateinit var edtLogin: AutoCompleteTextView
    private lateinit var edtPassword: EditText
    private lateinit var btnSyncData: Button
    private lateinit var btnUploadData: Button
    private lateinit var btnDownloadData: Button
    private lateinit var linearLogin: LinearLayout
    /**
     * One overlay shared by login, sync, upload and every download step, so whichever step runs
     * last decides whether it stays visible.
     */
    lateinit var relativeProgress: RelativeLayout
    private lateinit var txtSettings: TextView
    private lateinit var txtClockWarning: TextView
    private lateinit var imgLogo: ImageView
    private lateinit var textVersion: TextView
    private lateinit var textIp: TextView

    /**
     * Logo tap counter and the time of the previous tap, used together for the seven-tap shortcut
     * into settings.
     */
    private var logoTapCount = 0
    private var lastLogoTapTime: Long = 0


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        AppConstants.setStatusBar(this)


        btnSyncData = findViewById(R.id.btnSyncData)
        btnUploadData = findViewById(R.id.btnUploadData)
        btnDownloadData = findViewById(R.id.btnDownloadData)
        txtSettings = findViewById(R.id.txtSettings)
        txtClockWarning = findViewById(R.id.txtClockWarning)
        // Tap the clock warning to jump straight to the phone's date settings.
        txtClockWarning.setOnClickListener { startActivity(Intent(Settings.ACTION_DATE_SETTINGS)) }
        imgLogo = findViewById(R.id.imgLogo)
        textVersion = findViewById(R.id.textVersion)
        textIp = findViewById(R.id.textIp)
        // The underline makes the version look tappable; a tap opens the driver download URL, and
        // the catch covers a device with no app that can view it.
        val versionText = SpannableString("Version: ${AppConstants.getAppVersion(this)}")
        versionText.setSpan(UnderlineSpan(), 0, versionText.length, 0)
        textVersion.text = versionText
        textVersion.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.DRIVER_DOWNLOAD_URL)))
            } catch (e: ActivityNotFoundException) {
                AppConstants.toastMessage(this, "No browser available to open ${AppConstants.DRIVER_DOWNLOAD_URL}")
            }
        }

        // Recomputed on every inset change, including each time the keyboard opens or closes, so
        // the label visibility and bottom padding follow the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { view, windowInsets ->
            val ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            val nav = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

            // When the full keyboard is showing there is no room for the version / IP label,
            // so hide them until the keyboard is dismissed again.
            val fullKeyboard = ime.bottom > 120 * resources.displayMetrics.density
            // 120 is in dp: at density 3.0 the keyboard counts as full only once its bottom inset
            // exceeds 360 px.
            textVersion.visibility = if (fullKeyboard) View.GONE else View.VISIBLE
            // The IP label also stays hidden while its text is empty, matching refreshIpLabel, so
            // an inset pass never shows a blank label.
            textIp.visibility = if (fullKeyboard || textIp.text.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Pad the layout so the focused EditText (and the whole
            // login form) stays visible when the keyboard opens. Use the larger
            // of navigation-bar and IME bottom insets — it equals the keyboard
            // height when present, otherwise just the nav bar height.
            val bottomInset = nav.bottom.coerceAtLeast(ime.bottom)
            // Example: a 48 px nav bar with a 900 px keyboard pads by 900; with the keyboard
            // closed the IME inset is 0 and the padding falls back to 48.
            view.setPadding(0, 0, 0, bottomInset)
            // Hands the insets on to the default handling so child views still receive them.
            ViewCompat.onApplyWindowInsets(view, windowInsets)
        }

        edtLogin = findViewById(R.id.edtLogin)
        edtPassword = findViewById(R.id.edtPassword)

        // Show this device's IP address.
        refreshIpLabel()

        // Prefill the last saved username; they can still edit or pick another.
        val lastUser = AppPreference.getStringPreference(this, AppPreference.username)
        // A blank saved name leaves the field as the layout defines it.
        if (lastUser.isNotBlank()) edtLogin.setText(lastUser)

        linearLogin = findViewById(R.id.linearLogin)
        relativeProgress = findViewById(R.id.relativeProgress)

        edtPassword.setOnEditorActionListener(OnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_GO)
                linearLogin.performClick()
            // Returning false lets the editor continue its own handling of the action.
            false
        })

        // Only the username is required, so an empty password still goes to loginRequest; both
        // values are trimmed, which means a username of only spaces is rejected.
        linearLogin.setOnClickListener {
            val login = edtLogin.text.toString().trim()
            val password = edtPassword.text.toString().trim()

            if (login.isEmpty()) {
                AppConstants.toastMessage(this, "Please enter username.")
            } else {
                AppConstants.hideKeyboard(this, linearLogin)
                loginRequest(login, password)
            }
        }

        // A long press opens the sync status screen; returning true consumes the press so the
        // click listener below does not also start a sync.
        btnSyncData.setOnLongClickListener {
            startActivity(Intent(this, SyncStatusActivity::class.java))
            true
        }
        // Each of the three sync buttons checks connectivity first and only toasts when offline,
        // so no request starts without a network.
        btnSyncData.setOnClickListener {
            if (AppConstants.isInternetAvailable(this)) syncNow() else AppConstants.toastMessage(this, "No Internet Connection")
        }
        btnUploadData.setOnClickListener {
            if (AppConstants.isInternetAvailable(this)) uploadDirtyRecords() else AppConstants.toastMessage(this, "No Internet Connection")
        }
        btnDownloadData.setOnClickListener {
            if (AppConstants.isInternetAvailable(this)) downloadAllData() else AppConstants.toastMessage(this, "No Internet Connection")
        }
        txtSettings.setOnClickListener { openSettings() }

        imgLogo.setOnClickListener {
            val now = System.currentTimeMillis()
            // Taps more than 2000 ms apart restart the count. Example: five quick taps, a 3-second
            // pause, then a tap leaves the count at 1; seven taps with gaps under 2 s open
            // settings and reset the count.
            if (now - lastLogoTapTime > 2000) logoTapCount = 0
            lastLogoTapTime = now
            logoTapCount++
            if (logoTapCount >= 7) { logoTapCount = 0; openSettings() }
        }

        // The database is fetched only after the listeners are set; setupUserPicker needs it, and
        // the login click cannot fire before onCreate returns.
        db = AppDatabase.getDatabase(this)
        setupUserPicker()
        updateSyncButtonsVisibility()
    }

    /**
     * With Auto Sync ON the sync button does everything; with it OFF the sync
     * button is hidden and the upload/download buttons take over (one action each).
     */
    private fun updateSyncButtonsVisibility() {
        // Any stored value other than "false", including an unset preference, counts as Auto Sync
        // on.
        val autoSync = AppPreference.getStringPreference(this, AppPreference.autoSyncEnabled) != "false"
        btnSyncData.visibility = if (autoSync) View.VISIBLE else View.GONE
        btnUploadData.visibility = if (autoSync) View.GONE else View.VISIBLE
        btnDownloadData.visibility = if (autoSync) View.GONE else View.VISIBLE
    }

    /** One button, the whole job: push everything, then download the data. */
    private fun syncNow() {
        relativeProgress.visibility = View.VISIBLE
        // syncStart is awaited before the download chain starts, so local changes are pushed
        // before server data is written; the download steps hide the overlay.
        lifecycleScope.launch {
            SyncManager(applicationContext).syncStart()
            downloadAllData()
        }
    }

    /** Push any unsaved local changes to the server. */
    private fun uploadDirtyRecords() {
        relativeProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // The Boolean from syncStart only chooses the toast text here.
            val sent = SyncManager(applicationContext).syncStart()
            relativeProgress.visibility = View.GONE
            AppConstants.toastMessage(
                this@LoginActivity,
                if (sent) "Dirty records uploaded" else "Nothing to upload"
            )
        }
    }

    /** A username pick for the autocomplete; shows the user's open-route count. */
    data class UserPick(val name: String, val openRoutes: Int) {
        /**
         * The autocomplete turns a picked item into field text through toString, so the field gets
         * the bare name without the route count.
         */
        override fun toString(): String = name   // used when filling the username field
    }

    /** Adapter that narrows the user list to the names holding the typed text. */
    inner class UserPickAdapter(context: Context, val all: List<UserPick>) :
        ArrayAdapter<UserPick>(context, android.R.layout.simple_list_item_1, all) {

        /**
         * A working copy that starts with every user; getCount, getItem and getView read only this
         * list, so whatever narrows it controls what the dropdown shows.
         */
        val filtered = ArrayList(all)

        override fun getCount() = filtered.size
        override fun getItem(position: Int) = filtered[position]

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v = convertView ?: layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
            val p = filtered[position]
            // Example: openRoutes 2 renders "<name>  —  2 open route(s)", and 0 renders "<name>  —
            // no open routes".
            val routeInfo = if (p.openRoutes > 0)
                "${p.openRoutes} open route(s)"
            else
                "no open routes"
            v.findViewById<TextView>(android.R.id.text1).text = "${p.name}  —  $routeInfo"
            return v
        }

        /**
         * Each call builds a new filter object bound to this adapter.
         */
        override fun getFilter(): Filter = UserPickFilter(this)
    }

    /**
     * Username picker: a text field showing name + open-route count, plus an
     * anchored dropdown that lists the users and, on tap, fills the name and clears the password.
     */
    private fun setupUserPicker() {
        val dropdownBtn = findViewById<ImageButton>(R.id.btnUserDropdown)
        lifecycleScope.launch {
            // Users with status "D" in any case are left out, the rest are sorted by
            // UserNameComparator, and a null name becomes an empty string both for display and for
            // the open-route count query.
            val picks = db.userDao().getAllUsers()
                .filter { !it.status.equals("D", ignoreCase = true) }
                .sortedWith(UserNameComparator())
                .map { u -> UserPick(u.name ?: "", db.routeDao().countOpenRoutesForDriver(u.name ?: "")) }
            // The picks are computed once per call; onResume and the routes download call this
            // again to rebuild the adapter with fresh counts.
            val adapter = UserPickAdapter(this@LoginActivity, picks)
            edtLogin.setAdapter(adapter)
            // Suggestions appear after one typed character.
            edtLogin.threshold = 1
            edtLogin.setOnItemClickListener { _, _, pos, _ ->
                val picked = adapter.getItem(pos)
                // Passing false sets the text without filtering, so the dropdown does not reopen;
                // the password is cleared because it belonged to the previous name.
                edtLogin.setText(picked.name, false)
                edtPassword.setText("")
            }
            dropdownBtn.setOnClickListener {
                // This checks the list captured when the picker was built, so the toast shows
                // until a later rebuild finds users.
                if (picks.isEmpty()) {
                    AppConstants.toastMessage(this@LoginActivity, "No users available. Sync data first.")
                } else {
                    AppConstants.hideKeyboard(this@LoginActivity, edtLogin)
                    edtLogin.requestFocus()
                    // The keyboard is hidden and the field focused before the dropdown is shown,
                    // so the list opens anchored to the field without the keyboard over it.
                    edtLogin.showDropDown()
                }
            }
        }
    }

    /** Show or hide the red clock warning label based on the current time gap. */
    private fun updateClockWarning() {
        // ServerClockStore supplies the current device-to-server gap, and ServerClock decides
        // whether it is large enough to warn and what the short text says.
        val gap = ServerClockStore.gapNow(this)
        if (ServerClock.isOff(gap)) {
            txtClockWarning.text = ServerClock.shortWarning(gap)
            txtClockWarning.visibility = View.VISIBLE
        } else {
            txtClockWarning.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // If the live database instance changed, re-acquire this activity's instance.
        val live = AppDatabase.getDatabase(this)
        // This compares identity, not equality; only a different database object triggers a new
        // picker built from it.
        if (live !== db) { db = live; setupUserPicker() }
        // The auto-sync setting may have changed in settings — refresh the buttons.
        updateSyncButtonsVisibility()
        updateClockWarning()
        // An intent extra of exactly "Yes" requests a data download on resume.
        if (intent?.getStringExtra("isUpdateUserData")?.equals("Yes") == true) {
            val autoSyncEnabled = AppPreference.getStringPreference(this, AppPreference.autoSyncEnabled) != "false"
            if (autoSyncEnabled) {
                if (AppConstants.isInternetAvailable(this)) {
                    // With Auto Sync on the extra is removed only when online, so a later resume
                    // retries the download if the device was offline this time.
                    intent.removeExtra("isUpdateUserData")
                    downloadAllData()
                }
            } else {
                // With Auto Sync off the request is dropped and the driver is pointed to the
                // manual Download button.
                intent.removeExtra("isUpdateUserData")
                AppConstants.toastMessage(this, "Auto Sync is off — tap the Download button to get your data")
            }
        }

    }
    private fun openSettings() {
        val i = Intent(this, SettingsActivity::class.java)
        // Tells SettingsActivity which screen opened it.
        i.putExtra("isFrom", "LoginActivity")
        startActivity(i)
    }

    /** Refresh the IP label from the address the server sees, or the device's own. */
    private fun refreshIpLabel() {
        lifecycleScope.launch {
            // buildIpLabel runs on the IO dispatcher; the label is updated back on the main
            // thread.
            val ip = withContext(Dispatchers.IO) { buildIpLabel() }
            textIp.text = ip
            textIp.visibility = if (ip.isEmpty()) View.GONE else View.VISIBLE
        }
    }


    // ─── Login ────────────────────────────────────────────────────────────────
    fun loginRequest(username: String, password: String) {
        // Flow: check the local credentials, refuse or continue, refresh settings, save the
        // username, wait on any unsent-data dialog, then open the active route or report that
        // there is none.
        lifecycleScope.launch {
            val user = db.userDao().getUserByNameAndPassword(username, password)
            // Routes are counted only for a known user; an unknown user is passed as 0 routes.
            val routesOfDriver = if (user == null) 0 else db.routeDao().countAllRoutesForDriver(username)
            // Only the 2 login refusals stop here; the active route is
            // decided below against the local, sync-maintained copy.
            val outcome = LoginCheck.outcome(user != null, routesOfDriver, 1)
            // Only ACCESS_DENIED and NO_ROUTES end the login here; any other outcome falls through
            // to the active-route lookup.
            val refusal = if (outcome == LoginCheck.Outcome.ACCESS_DENIED || outcome == LoginCheck.Outcome.NO_ROUTES) outcome else null
            if (refusal != null) {
                // The !! asserts that LoginCheck returns a message for both refusal outcomes.
                showMessage(LoginCheck.message(refusal)!!)
                return@launch
            }
            // Also stops a null user whose outcome was not one of the two refusals.
            user ?: return@launch

            // Suspends for up to 8 seconds, or returns at once when offline, before the username
            // is saved.
            refreshAllSettings()
            AppPreference.setStringPreference(this@LoginActivity, AppPreference.username, username)

            if (SyncRepository(this@LoginActivity).isThereDirtyData()) {
                // Suspends until the driver taps Ok, so the task list cannot open on top of the
                // warning.
                showUnsentDataDialog()
            }

            // The active route is read from the local copy kept by the download chain, not fetched
            // from the server.
            val objRoute = db.routeDao().getActiveRouteByDriver(username)
            if (objRoute != null) {
                (application as ISAPApplication).startSync(objRoute.id)
                TasksListActivity.objRoute = objRoute
                startActivity(Intent(this@LoginActivity, TasksListActivity::class.java))
            } else {
                showMessage(LoginCheck.message(LoginCheck.Outcome.NO_ACTIVE_ROUTE)!!)
            }
        }
    }

    /** Show a LoginCheck message in the standard Ok dialog. */
    private fun showMessage(message: LoginCheck.Message) {
        // A plain dialog whose Ok button only dismisses it.
        AlertDialog.Builder(this)
            .setTitle(message.title)
            .setMessage(message.text)
            .setPositiveButton("Ok", null)
            .show()
    }

    private suspend fun showUnsentDataDialog() {
        // Builds the message from the repository's details of the unsent data and shows the
        // waiting dialog below.
        showUnsentDataDialog(LogOffMessage.unsentAtLogin(SyncRepository(this).unsentDetail()))
    }

    /**
     * The dialog cannot be cancelled, so tapping Ok is the only way to resume the coroutine; the
     * isActive check avoids resuming a coroutine that was already cancelled.
     */
    private suspend fun showUnsentDataDialog(message: LogOffMessage.Message) =
        suspendCancellableCoroutine<Unit> { cont ->
            val dialog = AlertDialog.Builder(this)
                .setTitle(message.title)
                .setMessage(message.text)
                .setCancelable(false)
                .setPositiveButton("Ok") { d, _ -> d.cancel(); if (cont.isActive) cont.resume(Unit) }
                .show()
            // If the waiting coroutine is cancelled, for example when the lifecycle scope ends,
            // the dialog is dismissed instead of being left open.
            cont.invokeOnCancellation { dialog.dismiss() }
        }

    // ─── Refresh All Settings ─────────────────────────────────────────────────

    private suspend fun refreshAllSettings() {
        // When offline, the form is neither blocked nor shown progress, and login continues with
        // the settings already stored.
        if (!AppConstants.isInternetAvailable(this)) return
        relativeProgress.visibility = View.VISIBLE
        try {
            // Hard 8-second cap so a hanging request can never wedge login.
            withTimeoutOrNull(8_000) {
                val settingsRequest = API.getAPI(this@LoginActivity).getSettings(
                    language = "en",
                    action = "settings",
                    dbname = AppConstants.settingDatabase,
                    number = AppConstants.settingPhoneNumber,
                    deviceId = AppConstants.deviceId,
                    date = ""
                )
                // A null body ends the block with no write, and the finally below still hides the
                // overlay.
                val settings = settingsRequest.body()?.settings ?: return@withTimeoutOrNull
                // An empty table skips the write entirely, so the stored settings are kept rather
                // than replaced with nothing.
                if (settingsRequest.isSuccessful && settings.table.isNotEmpty()) {
                    // One transaction: a mid-refresh cancellation rolls the whole
                    // batch back rather than leaving half of the settings applied.
                    db.withTransaction {
                        db.settingDao().insertAllSettings(settings.table)
                    }
                }
            }
        } catch (e: Exception) { /* DNS / network / server error */ }
          finally { relativeProgress.visibility = View.GONE }   // always re-enable the form
    }

    // ─── Download all ─────────────────────────────────────────────────────────
    //
    // Manual "Download Data": settings → users → routes → tasks → lines, each
    // step starting the next one when it succeeds.

    @SuppressLint("SetTextI18n")
    fun downloadAllData() {
        // When offline, nothing in the chain runs and the overlay is not changed here.
        if (!AppConstants.isInternetAvailable(this)) {
            AppConstants.toastMessage(this, "No Internet Connection"); return }
        // Starts the chain; every later step is launched from the success branch of the step
        // before it.
        fetchSettingsFromServer()
    }

    /**
     * Run one download step in the lifecycle scope; a failure is logged, the progress bar is
     * hidden and the driver is told what failed (runDownloadStep).
     */
    private fun launchDownload(what: String, step: suspend () -> Unit) {
        // Each step runs in its own coroutine in the lifecycle scope, so leaving the activity
        // cancels the step in flight along with the rest of the chain.
        lifecycleScope.launch {
            runDownloadStep(what, step)
        }
    }

    // ─── Settings ─────────────────────────────────────────────────────────────
    @SuppressLint("SetTextI18n")
    fun fetchSettingsFromServer() {
        // Every step follows the same pattern: send the stored cursor as date, write the rows,
        // save the server's time as the new cursor, toast the local total, then start the next
        // step.
        relativeProgress.visibility = View.VISIBLE
        launchDownload("settings") {
            val settingsRequest = API.getAPI(this@LoginActivity).getSettings(
                language = "en",
                action = "settings",
                dbname = AppConstants.settingDatabase,
                number = AppConstants.settingPhoneNumber,
                deviceId = AppConstants.deviceId,
                date = AppPreference.getSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_SETTINGS)
            )
            AppConstants.logD("Action=> ", settingsRequest.raw().request.url.toString())
            if (settingsRequest.isSuccessful) {
                // A missing body ends the step without saving, advancing the cursor or starting
                // the next step.
                val settings = settingsRequest.body()?.settings ?: return@launchDownload
                AppConstants.logD("before Settings COUNT", settings.table.size.toString())
                // The template filter reads every stored setting after the insert, not only the
                // rows just downloaded, so all known template settings are fetched again each
                // time.
                db.settingDao().insertAllSettings(settings.table)
                // Download actual ZPL files for every linetemplate/tasktemplate setting.
                val zplSettings = db.settingDao().getAllSettings()
                    .filter { s -> s.code?.contains("linetemplate", true) == true || s.code?.contains("tasktemplate", true) == true }
                // downloadZplTemplates launches its own IO coroutine, so the chain moves on to
                // users without waiting for the files.
                if (zplSettings.isNotEmpty()) downloadZplTemplates(zplSettings)
                // The cursor is saved only after the rows are stored, so a failure in the insert
                // leaves the old cursor and the same range is requested on the next attempt.
                AppPreference.setSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_SETTINGS, AppConstants.serverSyncTime(settings.status.time))
                AppConstants.toastMessage(this@LoginActivity, "Downloaded ${db.settingDao().getAllSettings().size} settings")
                relativeProgress.visibility = View.GONE
                fetchUsersFromServer()
            } else {
                relativeProgress.visibility = View.GONE
                // On failure the toast shows the server's status message, or "null" when the body
                // or its parts are missing.
                AppConstants.toastMessage(this@LoginActivity, "${settingsRequest.body()?.settings?.status?.message}")
            }
        }
    }

    // ─── Users ────────────────────────────────────────────────────────────────
    @SuppressLint("SetTextI18n")
    fun fetchUsersFromServer() {
        relativeProgress.visibility = View.VISIBLE
        launchDownload("users") {
            val userRequest = API.getAPI(this@LoginActivity).getUsers(
                language = "en",
                action = "users",
                dbname = AppConstants.settingDatabase,
                number = AppConstants.settingPhoneNumber,
                deviceId = AppConstants.deviceId,
                date = AppPreference.getSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_USERS)
            )
            AppConstants.logD("Action=> ", userRequest.raw().request.url.toString())
            if (userRequest.isSuccessful) {
                val users = userRequest.body()?.users ?: return@launchDownload
                AppConstants.logD("before USER COUNT", users.table.size.toString())
                // Downloaded users are upserted first, and local users missing from the server's
                // code list are deleted next.
                db.userDao().upsertSyncedUsers(users.table)
                // Remove local users the server no longer lists.
                if (users.codes.isNotEmpty()) db.userDao().deleteUsersExcept(users.codes)
                AppPreference.setSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_USERS, AppConstants.serverSyncTime(users.status.time))
                AppConstants.toastMessage(this@LoginActivity, "Downloaded ${db.userDao().getAllUsers().size} users")
                relativeProgress.visibility = View.GONE
                // Users succeeded, so the chain moves on to routes.
                fetchRoutesFromServer()
            } else {
                relativeProgress.visibility = View.GONE
                AppConstants.toastMessage(this@LoginActivity, "${userRequest.body()?.users?.status?.message}")
            }
        }
    }

    // ─── Routes ───────────────────────────────────────────────────────────────
    @SuppressLint("SetTextI18n")
    fun fetchRoutesFromServer() {
        relativeProgress.visibility = View.VISIBLE
        launchDownload("routes") {
            val routeRequest = API.getAPI(this@LoginActivity).getRoutes(
                language = "en",
                action = "routes",
                dbname = AppConstants.settingDatabase,
                number = AppConstants.settingPhoneNumber,
                deviceId = AppConstants.deviceId,
                date = AppPreference.getSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_ROUTES)
            )
            AppConstants.logD("Action=> ", routeRequest.raw().request.url.toString())
            if (routeRequest.isSuccessful) {
                val routes = routeRequest.body()?.routes ?: return@launchDownload
                AppConstants.logD("before Routes COUNT", routes.table.size.toString())
                // Routes are inserted as received, with no pruning step, unlike users.
                db.routeDao().insertAllRoutes(routes.table)
                AppPreference.setSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_ROUTES, AppConstants.serverSyncTime(routes.status.time))
                AppConstants.toastMessage(this@LoginActivity, "Downloaded ${db.routeDao().getAllRoutes().size} Routes")
                relativeProgress.visibility = View.GONE
                // Refresh the username dropdown with each user's open-route count,
                // now that the routes table is populated.
                setupUserPicker()
                // The picker is rebuilt with the new route counts before the tasks step starts.
                getTasksFromServer()
            } else {
                relativeProgress.visibility = View.GONE
                AppConstants.toastMessage(this@LoginActivity, "Routes Downloaded failed")
            }
        }
    }

    // ─── Tasks ────────────────────────────────────────────────────────────────
    @SuppressLint("SetTextI18n")
    fun getTasksFromServer() {
        relativeProgress.visibility = View.VISIBLE
        launchDownload("tasks") {
            val tasksRequest = API.getAPI(this@LoginActivity).getTasks(
                language = "en",
                action = "tasks",
                dbname = AppConstants.settingDatabase,
                number = AppConstants.settingPhoneNumber,
                deviceId = AppConstants.deviceId,
                date = AppPreference.getSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_TASKS)
            )
            AppConstants.logD("Action=> ", tasksRequest.raw().request.url.toString())
            if (tasksRequest.isSuccessful) {
                val tasks = tasksRequest.body()?.tasks ?: return@launchDownload
                AppConstants.logD("before Tasks COUNT", tasks.table.size.toString())
                db.taskDao().upsertSyncedTasks(tasks.table)
                // The tasks response time updates the clock-drift anchor, and the warning label is
                // refreshed at once.
                ServerClockStore.remember(this@LoginActivity, tasks.status.time)  // anchor the clock-drift gap
                updateClockWarning()
                AppPreference.setSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_TASKS, AppConstants.serverSyncTime(tasks.status.time))
                AppConstants.toastMessage(this@LoginActivity, "Downloaded ${db.taskDao().getAllTasks().size} Tasks")
                relativeProgress.visibility = View.GONE
                getLinesFromServer()
            } else {
                relativeProgress.visibility = View.GONE
                AppConstants.toastMessage(this@LoginActivity, "${tasksRequest.body()?.tasks?.status?.message}")
            }
        }
    }

    // ─── Lines ────────────────────────────────────────────────────────────────
    @SuppressLint("SetTextI18n")
    fun getLinesFromServer() {
        relativeProgress.visibility = View.VISIBLE
        launchDownload("lines") {
            val linesRequest = API.getAPI(this@LoginActivity).getLines(
                language = "en",
                action = "lines",
                dbname = AppConstants.settingDatabase,
                number = AppConstants.settingPhoneNumber,
                deviceId = AppConstants.deviceId,
                date = AppPreference.getSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_LINES)
            )
            AppConstants.logD("Action=> ", linesRequest.raw().request.url.toString())
            if (linesRequest.isSuccessful) {
                val lines = linesRequest.body()?.lines ?: return@launchDownload
                AppConstants.logD("before Lines COUNT", lines.table.size.toString())
                // Merge the downloaded lines; the store hands back the cancelled ones.
                val cancelledLines = LineStore.upsert(this@LoginActivity, db, lines.table)
                warnIfCancelledLineOnCurrentRoute(cancelledLines)
                ServerClockStore.remember(this@LoginActivity, lines.status.time)  // anchor the clock-drift gap
                updateClockWarning()
                AppPreference.setSyncCursor(this@LoginActivity, AppPreference.KEY_LAST_SYNC_LINES, AppConstants.serverSyncTime(lines.status.time))
                // Lines are the last step, so nothing further is launched here.
                AppConstants.toastMessage(this@LoginActivity, "Downloaded ${db.lineDao().getAllLines().size} Lines")
                relativeProgress.visibility = View.GONE
            } else {
                relativeProgress.visibility = View.GONE
                AppConstants.toastMessage(this@LoginActivity, "${linesRequest.body()?.lines?.status?.message}")
            }
        }
    }

    /**
     * After the line download, warn for every cancelled line that belongs to the
     * route currently in progress.
     */
    private suspend fun warnIfCancelledLineOnCurrentRoute(cancelledLines: List<LineEntity>) {
        // No warning is shown unless the application is an ISAPApplication with a current route
        // id.
        val currentRoute = (application as? ISAPApplication)?.currentRouteId ?: return
        for (line in cancelledLines) {
            // Lines without a task id, or whose task is not stored locally, are skipped.
            val taskEntity = db.taskDao().getTaskById(line.task ?: continue) ?: continue
            if (taskEntity.route == currentRoute) {
                // One dialog per matching line: three cancelled lines on the current route stack
                // three dialogs.
                AlertDialog.Builder(this)
                    .setTitle("Line Cancelled")
                    .setMessage("One of the lines from current route has been canceled!\nTask:(${taskEntity.route}/${taskEntity.sequence})\nLine:(${line.line}/${line.code})")
                    .setPositiveButton("OK", null)
                    .show()
            }
        }
    }

    private fun downloadZplTemplates(templates: List<SettingEntity>) {
        // File and network work runs on the IO dispatcher, detached from the download chain that
        // launched it.
        lifecycleScope.launch(Dispatchers.IO) {
            val zplDir = File(filesDir, "zpl_templates")
            zplDir.mkdirs()
            var ok = 0
            var fail = 0

            // Root of the host — strip the API path so files/ is at the correct level.
            val baseUrl = AppConstants.baseURL.ifBlank { AppConstants.defaultUrl }
            val hostRoot = try { val u = URL(baseUrl); "${u.protocol}://${u.authority}/" } catch (e: Exception) { baseUrl }
            // Blank configured values fall back to the defaults, for both the URL and the database
            // segment.
            val database = AppConstants.settingDatabase.ifBlank { AppConstants.defaultDatabase }

            for (setting in templates) {
                val templateFileName = setting.value?.trim()
                // Settings with no file name are skipped and not counted as failures.
                if (templateFileName.isNullOrBlank()) continue

                val targetFile = File(zplDir, "${setting.code}.zpl")
                // The local file name comes from the setting code; a code that resolves outside
                // zpl_templates, such as one containing "../", is refused and counted as a
                // failure.
                if (!targetFile.canonicalPath.startsWith(zplDir.canonicalPath + File.separator)) {
                    AppConstants.logD("ZPL_TEMPLATE", "Skipped [${setting.code}]: file name outside template folder")
                    fail++
                    continue
                }

                // The remote path uses the setting value, while the local file is named after the
                // setting code.
                val fileUrl = "${hostRoot}files/${database}/${templateFileName}.zpl"
                var activeConnection: HttpURLConnection? = null
                try {
                    val connection = URL(fileUrl).openConnection() as HttpURLConnection
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 15_000
                    connection.requestMethod = "GET"
                    connection.connect()
                    // Recorded only after connect succeeds, so the finally block disconnects only
                    // a connection that was actually established.
                    activeConnection = connection

                    // Anything other than 200 is logged with its status code and counted as a
                    // failure, and any existing file is left as it was.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val zplContent = connection.inputStream.bufferedReader().readText()
                        // writeText replaces the whole file, so a successful download fully
                        // overwrites an older copy of the template.
                        targetFile.writeText(zplContent)
                        AppConstants.logD("ZPL_TEMPLATE", "Saved: ${setting.code}.zpl  ($fileUrl)")
                        ok++
                    } else {
                        AppConstants.logD("ZPL_TEMPLATE", "HTTP ${connection.responseCode} for ${setting.code}: $fileUrl")
                        fail++
                    }
                } catch (e: SocketTimeoutException) {
                    AppConstants.logD("ZPL_TEMPLATE", "Timeout downloading ${setting.code}: $fileUrl")
                    fail++
                } catch (e: Exception) {
                    AppConstants.logD("ZPL_TEMPLATE", "Failed [${setting.code}] $fileUrl — ${e.message}")
                    fail++
                } finally {
                    activeConnection?.disconnect()
                }
            }

            // The totals are logged on the main thread once every template has been tried.
            withContext(Dispatchers.Main) {
                AppConstants.logD("ZPL_TEMPLATE", "Done: $ok downloaded, $fail failed")
            }
        }
    }

}
