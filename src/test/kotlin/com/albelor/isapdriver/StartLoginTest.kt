/*
 * Walks through the app as a driver would, under Robolectric: the splash screen's choice between
 * settings and login, saving settings, the status rules screen, the login screen's download,
 * upload and sign-in, and resuming a remembered route. Each test starts with a fresh database and
 * a MockWebServer. serve answers template file requests with a fixed body and the IP label's
 * request without logging it; every other action is added to [actions] before it is answered, so
 * the list shows the order in which the data steps reached the server. setUp resets the database
 * name preference to its default, and tearDown stops any sync before shutting the server.
 */
package com.albelor.isapdriver

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.albelor.isapdriver.TestSupport.idleUntil
import com.albelor.isapdriver.TestSupport.line
import com.albelor.isapdriver.TestSupport.route
import com.albelor.isapdriver.TestSupport.settle
import com.albelor.isapdriver.TestSupport.task
import com.albelor.isapdriver.TestSupport.user
import com.albelor.isapdriver.activities.LoginActivity
import com.albelor.isapdriver.activities.SettingsActivity
import com.albelor.isapdriver.activities.SplashActivity
import com.albelor.isapdriver.activities.StatusMatrixActivity
import com.albelor.isapdriver.activities.TasksListActivity
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import databaseHelper.AppDatabase
import databaseHelper.settingsManagement.SettingEntity
import helper.ServerClockStore
import helper.SessionState
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Start, settings, status rules, moving data, logging in and resuming, as a driver does them. */
@RunWith(RobolectricTestRunner::class)
class StartLoginTest {

    private lateinit var server: MockWebServer
    private lateinit var db: AppDatabase
    private val app get() = TestSupport.context as ISAPApplication
    /**
     * Holds the data actions in arrival order; the IP and file requests are left out.
     */
    private val actions = mutableListOf<String>()

    /**
     * Builds one download reply: status "S", the given server time, the rows inside "table" and
     * any [extra] JSON appended after the table.
     */
    private fun table(action: String, time: String, rows: String, extra: String = "") =
        """{"$action":{"status":{"status":"S","message":"ok","count":"1","time":"$time","result":""},"table":[$rows]$extra}}"""

    /** The server: downloads of each kind, uploads accepted; [refuse] answers that action with HTTP 500. */
    private fun serve(time: String = "2026-01-05 10:00:00", refuse: String? = null) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!
                // Every file request gets the same template body, whatever its name.
                if (path.encodedPath.startsWith("/files/")) return MockResponse().setBody("^XA^FD{TASK.company}^FS^XZ")
                val action = path.queryParameter("action")!!
                // Answered before logging, so [actions] holds only the data steps.
                if (action == "ip") return MockResponse().setBody("127.0.0.1")   // the Login screen's IP label
                actions += action
                // Logged before refusing, so a refused action still appears in [actions].
                if (action == refuse) return MockResponse().setResponseCode(500)
                return MockResponse().setBody(
                    when (action) {
                        "settings" -> table(action, time, """{"code":"StatusDS.1","name":"Delivered","value":"Delivered"},{"code":"LineTemplateD","value":"delivery"}""")
                        "users" -> table(action, time, """{"id":"U1","name":"Ann","password":"ann1","codenumber":"3"}""", ""","codes":["3"]""")
                        "routes" -> table(action, time, """{"id":"R1","driver":"Ann","status":"P","tasks":"1"}""")
                        "tasks" -> table(action, time, """{"id":"T1","route":"R1","status":"O"}""")
                        "lines" -> table(action, time, """{"task":"T1","line":"1","code":"A","quantity":"1"}""")
                        else -> """{"$action":{"status":{"status":"S","message":"saved"}}}"""
                    }
                )
            }
        }
    }

    @Before
    fun setUp() {
        TestSupport.online()
        server = TestSupport.server()
        db = TestSupport.freshDatabase()
        // Every test starts from the default database name.
        AppPreference.setStringPreference(app, AppPreference.settingDatabase, AppConstants.settingDatabase)
    }

    @After
    fun tearDown() {
        app.stopSync()
        server.shutdown()
    }

    /** A finger's tap on the middle of [view], dispatched to its window as the screen would. */
    private fun tap(view: View) {
        // getLocationInWindow fills the array with the view's x and y within its window.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        // A down and then an up at the same point make one tap.
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            // Dispatching at the root lets the window's own hit testing find the view, which
            // performClick would skip.
            view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
        // settle runs the work the tap posted.
        settle()
    }

    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun startOpensSettingsFirstAndLoginOnceTheyAreComplete() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash shows the build's version name.
        assertEquals("Version: ${BuildConfig.VERSION_NAME}", splash.findViewById<TextView>(R.id.textVersion).text.toString())
        // Advancing the main looper by three seconds lets the splash's delayed move run.
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        // The extra tells the settings screen that it was opened from the splash.
        assertEquals("SplashActivity", next.getStringExtra("isFrom"))

        // Once the settings are marked complete, the splash goes to login instead.
        AppPreference.setStringPreference(app, AppPreference.isSettingsCompleted, "Yes")
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(again.mainLooper).idleFor(Duration.ofSeconds(3))
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsAreKeptAndUsed() {
        val intent = Intent(app, SettingsActivity::class.java).putExtra("isFrom", "SplashActivity")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val url = settings.findViewById<EditText>(R.id.edtURL)
        url.setText(server.url("/other/").toString())
        // The "next" key saves the URL both to AppConstants and to the stored preference.
        url.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(server.url("/other/").toString(), AppConstants.baseURL)
        assertEquals(server.url("/other/").toString(), AppPreference.getStringPreference(app, AppPreference.settingUrl))

        // The demo switch sets the database name both in AppConstants and in its field.
        settings.findViewById<Switch>(R.id.switchDemoSystem).isChecked = true
        assertEquals("sbodemogb", AppConstants.settingDatabase)
        assertEquals("sbodemogb", settings.findViewById<EditText>(R.id.edtDatabase).text.toString())

        // The keyboard's action key on each field saves it.
        val phone = settings.findViewById<EditText>(R.id.edtPhoneNumber)
        phone.setText("777")
        // Masking imeOptions gives the field's own action key, the one the keyboard would send.
        phone.onEditorAction(phone.imeOptions and EditorInfo.IME_MASK_ACTION)
        assertEquals("777", AppPreference.getStringPreference(app, AppPreference.settingPhoneNumber))
        val interval = settings.findViewById<EditText>(R.id.edtAutoSyncInterval)
        interval.setText("abc")
        interval.onEditorAction(interval.imeOptions and EditorInfo.IME_MASK_ACTION)
        // A value that is not a number is replaced by 25 in the field.
        assertEquals("25", interval.text.toString())

        settings.findViewById<Switch>(R.id.switchAutoSync).isChecked = false
        // The switch's state is stored as the string "false".
        assertEquals("false", AppPreference.getStringPreference(app, AppPreference.autoSyncEnabled))

        // The device id is read from ANDROID_ID once the phone state permission has been granted.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3")
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // 101 is the request code the settings screen answers to.
        settings.onRequestPermissionsResult(101, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("a1b2c3", AppPreference.getStringPreference(app, AppPreference.deviceId))
        assertEquals("a1b2c3", AppConstants.deviceId)
        settings.onRequestPermissionsResult(101, arrayOf(), intArrayOf())   // an interrupted request changes nothing
        assertEquals("a1b2c3", AppConstants.deviceId)

        tap(settings.findViewById(R.id.txtLogin))   // the header's "Login" leads on, as the back arrow does
        // Leaving the settings marks them as complete.
        assertEquals("Yes", AppPreference.getStringPreference(app, AppPreference.isSettingsCompleted))
        // The tasks sync cursor stands at its default value.
        assertEquals(AppConstants.DEFAULT_LAST_SYNC, AppPreference.getSyncCursor(app, AppPreference.KEY_LAST_SYNC_TASKS))
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The same extra makes the login screen download all data in a later test.
        assertEquals("Yes", next.getStringExtra("isUpdateUserData"))
    }

    @Test
    fun statusRulesShowTheDownloadedReasons() = runBlocking {
        // A status with its reason text, and a mandatory signature rule for that same status.
        db.settingDao().insertAllSettings(
            listOf(SettingEntity("StatusDS.1", "Delivered", "Delivered"), SettingEntity("MandatorySignatureStatusDS.1", null, "Sign"))
        )
        val matrix = Robolectric.buildActivity(StatusMatrixActivity::class.java).setup().get()
        // The rows are built in the background.
        idleUntil { matrix.findViewById<LinearLayout>(R.id.llRows).childCount > 0 }
        val rows = TestSupport.texts(matrix.findViewById(R.id.llRows))
        // On failure the message lists every row's text.
        assertTrue(rows.toString(), rows.any { it.contains("Delivered") })
    }

    @Test
    fun downloadAllDataStoresEachKindAndWarnsOfTheClock() = runBlocking {
        // A stored user whose code, 9, is not in the downloaded codes.
        db.userDao().insertUser(user("U9", "Gone").copy(codenumber = "9"))
        // A 2020 server time is far behind the phone's clock, so the clock warning must show.
        serve(time = "2020-01-01 00:00:00")
        val intent = Intent(app, LoginActivity::class.java).putExtra("isUpdateUserData", "Yes")
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // The chain has ended once lines were requested and the toast names Lines.
        idleUntil { "lines" in actions && ShadowToast.getTextOfLatestToast()?.contains("Lines") == true }

        // Each kind is fetched once, in this order, and nothing else is requested.
        assertEquals(listOf("settings", "users", "routes", "tasks", "lines"), actions)
        assertEquals("Delivered", db.settingDao().getValue("StatusDS.1"))
        // U9 is gone, and only the downloaded user remains.
        assertEquals(listOf("Ann"), db.userDao().getAllUsers().map { it.name })
        assertNotNull(db.routeDao().getRouteById("R1"))
        assertEquals(1, db.lineDao().getLinesByTask("T1").size)
        // The template is saved under zpl_templates, named after the setting's code.
        idleUntil { File(app.filesDir, "zpl_templates/LineTemplateD.zpl").exists() }
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.txtClockWarning).visibility)
        // Once the phone restarts, the elapsed time stored with the server time no longer applies.
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 1 + Settings.Global.getInt(app.contentResolver, Settings.Global.BOOT_COUNT, 0))
        // The new boot count makes the stored elapsed time unusable, so no gap is given.
        assertNull(ServerClockStore.gapNow(app))
    }

    @Test
    fun aRefusedStepStopsTheChain() {
        // The users step gets HTTP 500.
        serve(refuse = "users")
        login().findViewById<View>(R.id.btnSyncData).performClick()
        idleUntil { "users" in actions }
        // settle lets any work still queued after the refusal run, so a later step would have
        // shown up.
        settle()
        // Routes are never asked for, and no route is stored.
        assertFalse("routes" in actions)
        assertNull(runBlocking { db.routeDao().getRouteById("R1") })
    }

    @Test
    fun uploadSendsUnsentWork() = runBlocking {
        // Auto sync is off, so only the upload button sends anything.
        AppPreference.setStringPreference(app, AppPreference.autoSyncEnabled, "false")
        db.lineDao().insertLine(line("T1", "1", "A", scanned = "1", dirty = true))
        serve()
        val login = login()
        login.findViewById<View>(R.id.btnUploadData).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Dirty records uploaded" }
        // Only the line upload is made; uploading downloads nothing.
        assertEquals(listOf("mobilelineupdate"), actions)
        assertEquals(0, db.lineDao().countDirtyLines())
    }

    @Test
    fun loginRefusesAMistakeThenOpensTheActiveRoute() = runBlocking {
        // Two users, of whom only Ann has a route.
        db.userDao().insertUsers(listOf(user("U1", "Ann", password = "ann1"), user("U2", "Bob", password = "bob1")))
        // Status "P" makes R1 Ann's active route.
        db.routeDao().insertRoute(route("R1", driver = "Ann", status = "P"))
        serve()
        val login = login()
        val name = login.findViewById<AutoCompleteTextView>(R.id.edtLogin)
        val password = login.findViewById<EditText>(R.id.edtPassword)
        val button = login.findViewById<View>(R.id.linearLogin)
        // The name picker lists both users once they have loaded.
        idleUntil { name.adapter?.count == 2 }
        name.setText("bo")   // typing part of a name narrows the picker
        idleUntil { name.adapter.count == 1 }
        assertEquals("Bob", name.adapter.getItem(0).toString())
        // Picking Bob, the only entry, leaves the password empty.
        name.onItemClickListener.onItemClick(null, null, 0, 0)   // picking a name leaves the password to be typed
        assertEquals("", password.text.toString())
        // The name is cleared again for the next check.
        name.setText("")

        button.performClick()
        // An empty name is refused with a toast before the password is checked.
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast())

        name.setText("Ann"); password.setText("wrong"); button.performClick()
        // A wrong password brings a dialog rather than a toast.
        idleUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("The user name or password is not correct.", TestSupport.dialogMessage())

        name.setText("Bob"); password.setText("bob1"); button.performClick()
        // Bob's password is right, but he has no route, so he is refused.
        idleUntil { TestSupport.dialogMessage()?.startsWith("There are no routes") == true }

        name.setText("Ann"); password.setText("ann1"); button.performClick()
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        // Ann's login opens the task list for R1 and starts the sync.
        assertEquals(TasksListActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("R1", TasksListActivity.objRoute?.id)
        assertEquals("R1", app.currentRouteId)
        assertNotNull(app.syncManager)
    }

    @Test
    fun resumeRestoresTheRememberedRouteOrGoesToLogin() = runBlocking {
        db.routeDao().insertRoute(route("R1"))
        db.taskDao().insertTask(task("T1"))
        // With no route in memory, the list must fall back to the remembered one.
        TasksListActivity.objRoute = null
        SessionState.rememberRoute(app, "R1")
        val list = Robolectric.buildActivity(TasksListActivity::class.java).setup().get()
        // The list found R1 through SessionState and shows its id.
        assertEquals("R1", list.findViewById<TextView>(R.id.txtRouteId).text.toString())
        // Restoring the route also starts the sync.
        assertNotNull(app.syncManager)

        app.stopSync()
        TasksListActivity.objRoute = null
        // The remembered route is cleared, so nothing is left to restore.
        SessionState.clear(app)
        // A screen that finishes in onCreate goes no further, as on a device.
        val none = Robolectric.buildActivity(TasksListActivity::class.java).create().get()
        // With no route to show, the list finishes and opens login.
        assertTrue(none.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(none).nextStartedActivity.component!!.className)
    }
}
