/*
 * Drives the route's screens under Robolectric against a fresh database and a MockWebServer. setUp
 * stores the button labels and the ETA setting, route R1 not yet started, and three tasks of which
 * T3 is already done, then puts R1 into TasksListActivity.objRoute, which the list reads when it
 * is built. serve installs a dispatcher that logs each request's action in [actions] and answers
 * downloads with R1's route, the given tasks and no lines, and every upload with success. The
 * screens load their data in the background, so assertions wait with idleUntil before checking
 * text or rows.
 */
package com.albelor.isapdriver

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albelor.isapdriver.TestSupport.dialogMessage
import com.albelor.isapdriver.TestSupport.idleUntil
import com.albelor.isapdriver.TestSupport.line
import com.albelor.isapdriver.TestSupport.route
import com.albelor.isapdriver.TestSupport.task
import com.albelor.isapdriver.activities.LoginActivity
import com.albelor.isapdriver.activities.SurveyActivity
import com.albelor.isapdriver.activities.SyncStatusActivity
import com.albelor.isapdriver.activities.TasksDetailsActivity
import com.albelor.isapdriver.activities.TasksListActivity
import com.example.isapscanner.utils.AppPreference
import databaseHelper.AppDatabase
import databaseHelper.settingsManagement.SettingEntity
import helper.SessionState
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.util.Collections

/** The task list of a route: the list, the survey, refreshing, logging out and the sync. */
@RunWith(RobolectricTestRunner::class)
class RouteTest {

    private lateinit var server: MockWebServer
    private lateinit var db: AppDatabase
    private val app get() = TestSupport.context as ISAPApplication
    /**
     * Synchronized because the mock server adds actions from its own threads while the test reads
     * them.
     */
    private val actions: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Accepts every upload; the route refresh returns [tasks] for route R1. */
    private fun serve(tasks: String = "") {
        // Each call replaces the dispatcher, so the most recent serve decides every later answer.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A request without an action parameter throws here and fails the test.
                val action = request.requestUrl!!.queryParameter("action")!!
                // Logged before answering, so the list's order is the order in which requests
                // arrived.
                actions += action
                val time = "2026-01-05 10:00:00"
                // "routes", "tasks" and "lines" get tables; any other action is taken as an upload
                // and acknowledged with status S.
                return MockResponse().setBody(
                    when (action) {
                        "routes" -> """{"routes":{"status":{"status":"S","time":"$time"},"table":[{"id":"R1","driver":"Ann","status":"P","tasks":"3"}]}}"""
                        "tasks" -> """{"tasks":{"status":{"status":"S","time":"$time"},"table":[$tasks]}}"""
                        "lines" -> """{"lines":{"status":{"status":"S","time":"$time"},"table":[]}}"""
                        else -> """{"$action":{"status":{"status":"S","message":"saved"}}}"""
                    }
                )
            }
        }
    }

    @Before
    fun setUp() = runBlocking {
        TestSupport.online()
        server = TestSupport.server()
        db = TestSupport.freshDatabase()
        // "Begin" and "Finish" become the route button's labels before and after the start,
        // "Tyres" is a start survey question, and kETA "1" lets the rows show their ETA.
        db.settingDao().insertAllSettings(
            listOf(
                SettingEntity("lRouteSTART", null, "Begin"), SettingEntity("lRouteSTOP", null, "Finish"),
                SettingEntity("StartRouteQuestion1", null, "Tyres"), SettingEntity("kETA", null, "1"),
            )
        )
        // Status "N" means the route has not started; mileage 100 is what the start survey offers.
        db.routeDao().insertRoute(route("R1", status = "N").copy(tasks = "3", mileage = "100"))
        // T3 is finished, so the open filter shows 2 of the 3 tasks.
        db.taskDao().insertAllTasks(
            listOf(
                task("T1").copy(sequence = "1", company = "Acme", city = "Leeds", eta = "10:30"),
                task("T2").copy(sequence = "2", company = "Brook", city = "York", orderfield = "2"),
                task("T3", status = "S").copy(sequence = "3", company = "Cedar", orderfield = "3", reason = "StatusDS.1"),
            )
        )
        // Read back after the inserts, since the list screen takes its route from this static
        // field.
        TasksListActivity.objRoute = db.routeDao().getRouteById("R1")
        AppPreference.setStringPreference(app, AppPreference.username, "Ann")
    }

    @After
    fun tearDown() {
        // The sync stops before the server closes, so no background request outlives the test.
        app.stopSync()
        server.shutdown()
    }

    /**
     * setup() takes the screen through create, start and resume.
     */
    private fun list(): TasksListActivity = Robolectric.buildActivity(TasksListActivity::class.java).setup().get()
    private fun rows(activity: TasksListActivity) = activity.findViewById<RecyclerView>(R.id.recyclerTasks)
    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun theListShowsTheRouteFiltersAndOpensTasksInOrder() {
        val list = list()
        assertEquals("North", text(list, R.id.txtDirection))
        assertEquals("Current Route: R1", text(list, R.id.txtRouteMessage))
        // Both texts come from background loading, so the test waits for both together.
        idleUntil { text(list, R.id.txtListNote) == "Showing open tasks (2 of 3)" && text(list, R.id.btnRouteAction) == "Begin" }
        assertEquals("OPEN", text(list, R.id.txtFilterLabel))
        val recycler = rows(list)
        // Robolectric lays nothing out on its own; without measure and layout the recycler has no
        // child views to read or tap.
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 2000)
        // T1 is first by sequence, and its eta of 10:30 is shown with the prefix because kETA is
        // "1".
        assertTrue(TestSupport.texts(recycler.getChildAt(0)).contains("ETA 10:30"))

        // Before the route starts, a tap is refused.
        recycler.getChildAt(0).performClick()
        assertEquals("Please start the route before opening a task.", ShadowToast.getTextOfLatestToast())

        // Checking the switch lists every task, finished ones included.
        list.findViewById<Switch>(R.id.switchFilter).isChecked = true
        idleUntil { text(list, R.id.txtListNote) == "Showing all 3 tasks" }
        // "york" matches T2's city "York", so the search ignores case and applies at once.
        list.findViewById<EditText>(R.id.edtSearch).setText("york")
        assertEquals(1, recycler.adapter!!.itemCount)
    }

    @Test
    fun openTasksAreTakenInOrder() = runBlocking {
        // Status "P" marks R1 as started, so taps on rows are no longer refused.
        db.routeDao().updateRouteForStartSurvey("R1", "P", "P", "2026-01-05 08:00:00", "ok", "100")
        // Read again because the static copy still holds status "N".
        TasksListActivity.objRoute = db.routeDao().getRouteById("R1")
        val list = list()
        // Two rows, T1 and T2; the finished T3 is hidden.
        idleUntil { rows(list).adapter!!.itemCount == 2 }
        val recycler = rows(list)
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 2000)
        // Tapping T2 while T1 before it is still open brings the missed-task warning.
        recycler.getChildAt(1).performClick()
        assertEquals("You have missed a task, please be sure this is correct.", dialogMessage())
        recycler.getChildAt(0).performClick()
        // Tapping the first open task opens its details with its id.
        val next = shadowOf(list).nextStartedActivity
        assertEquals(TasksDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("T1", next.getStringExtra("taskId"))
    }

    @Test
    fun theStartSurveyNeedsMileageThenStartsTheRoute() = runBlocking {
        // The controller is kept so the list can be paused and resumed later.
        val controller = Robolectric.buildActivity(TasksListActivity::class.java).setup()
        val list = controller.get()
        idleUntil { text(list, R.id.btnRouteAction) == "Begin" }
        db.taskDao().insertTask(task("T4").copy(orderfield = "4"))   // all three expected tasks are here
        list.findViewById<Button>(R.id.btnRouteAction).performClick()
        // The button's check runs in the background, so the test waits for the started screen.
        idleUntil { shadowOf(list).peekNextStartedActivity() != null }
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(SurveyActivity.MODE_START, intent.getStringExtra(SurveyActivity.EXTRA_MODE))

        val survey = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()
        val mileage = survey.findViewById<EditText>(R.id.edtMileage)
        // The field is filled from the route's stored mileage of 100.
        idleUntil { mileage.text.toString() == "100" }
        // An empty mileage is refused with a dialog and the survey stays open.
        mileage.setText("")
        survey.findViewById<View>(R.id.txtNext).performClick()
        idleUntil { dialogMessage() == "In order to start the route you must enter the mileage." }

        mileage.setText("120")
        survey.findViewById<CheckBox>(R.id.chkVehicleAgreement).isChecked = true
        survey.findViewById<EditText>(R.id.edtComments).setText("dent: left door")
        survey.findViewById<View>(R.id.txtNext).performClick()
        // The survey finishes once the route's start has been saved.
        idleUntil { survey.isFinishing }
        val started = db.routeDao().getRouteById("R1")!!
        assertEquals("P", started.status)
        assertEquals("120", started.mileage)
        // dirty marks the route for the next upload.
        assertTrue(started.dirty)
        // The colon in the comments became a space, as RouteSurvey.cleanComments does.
        assertTrue(started.startsurvey!!, started.startsurvey!!.contains("Comments: dent  left door;"))
        val event = db.routeEventDao().getDirtyRouteEvents().single()   // sent by the next sync
        // The event carries the same survey text that was stored on the route.
        assertEquals(listOf("START", "R1", "120", started.startsurvey), listOf(event.type, event.route, event.mileage, event.survey))

        // Pausing and resuming makes the list read the route again, and the started route shows
        // the stop label.
        controller.pause().resume()
        idleUntil { text(list, R.id.btnRouteAction) == "Finish" }
    }

    @Test
    fun refreshingBringsInTheMissingTasksAndReportsACancellation() = runBlocking {
        // The refresh returns T1 as cancelled ("X") and a new open task, T4.
        serve(tasks = """{"id":"T1","route":"R1","status":"X","sequence":"1"},{"id":"T4","route":"R1","status":"O"}""")
        db.routeDao().updateRouteForStartSurvey("R1", "P", "P", "x", "ok", "100")
        db.routeDao().markRouteAsSent("R1")
        // Raising the expected count to 5 while three tasks are stored makes the list show its
        // missing-tasks notice.
        db.routeDao().insertRoute(db.routeDao().getRouteById("R1")!!.copy(tasks = "5"))
        TasksListActivity.objRoute = db.routeDao().getRouteById("R1")
        val list = list()
        idleUntil { list.findViewById<View>(R.id.txtMissingTasks).visibility == View.VISIBLE }
        assertTrue(text(list, R.id.txtMissingTasks).startsWith("Only 3 of 5 tasks"))

        list.findViewById<View>(R.id.txtMissingTasks).performClick()
        // button1 is the dialog's positive button, which confirms the refresh.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        // The dialog names the task that the refresh found cancelled.
        idleUntil { dialogMessage()?.contains("has been cancelled") == true }
        assertEquals("X", db.taskDao().getTaskById("T1")?.status)
        // T1 is now cancelled and T3 is finished, leaving T2 and the new T4 open.
        idleUntil { rows(list).adapter!!.itemCount == 2 }   // T2 and the new T4 are open
    }

    @Test
    fun logOutSendsUnsentWorkFirst() = runBlocking {
        // Uploads are acknowledged; the route refresh returns no tasks.
        serve()
        // One scanned line is waiting to be sent.
        db.lineDao().insertLine(line("T1", "1", "A", scanned = "1", dirty = true))
        // Logging out must clear this remembered route.
        SessionState.rememberRoute(app, "R1")
        val list = list()
        list.findViewById<View>(R.id.imageLogout).performClick()
        idleUntil { shadowOf(list).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // The line was uploaded before the login screen opened, and no dirty line remains.
        assertTrue("mobilelineupdate" in actions)
        assertEquals(0, db.lineDao().countDirtyLines())
        // The remembered route is gone and no sync manager is left running.
        assertNull(SessionState.routeId(app))
        assertNull(app.syncManager)
    }

    @Test
    fun theBackgroundSyncSendsInOrderAndDownloadsTheRoute() = runBlocking {
        serve()
        // A timer of 1 and an interval of one second make the background sync run almost at once.
        db.settingDao().insertSetting(SettingEntity("kTimerTime", null, "1"))
        AppPreference.setStringPreference(app, AppPreference.autoSyncIntervalSeconds, "1")
        db.lineDao().insertLine(line("T1", "1", "A", scanned = "1", dirty = true))
        // T2 is finished with reason StatusDS.1, and the last argument, true, leaves it waiting to
        // be sent.
        db.taskDao().updateTaskRow("T2", "S", "StatusDS.1", "", "0", null, null, true)
        db.routeDao().markRouteAsDirty("R1")
        app.startSync("R1")
        // Waits for the three uploads and the route download; other downloads may also come.
        idleUntil { actions.containsAll(listOf("mobilelineupdate", "mobiletaskupdate", "mobilerouteupdate", "routes")) }
        // Lines go before tasks, and tasks before the route.
        assertEquals(listOf("mobilelineupdate", "mobiletaskupdate", "mobilerouteupdate"), actions.take(3))
        // idleUntil takes a plain condition, so the suspending dirty check is wrapped in its own
        // runBlocking; the wait ends when nothing unsent is left.
        idleUntil { runBlocking { !databaseHelper.syncManagement.SyncRepository(app).isThereDirtyData() } }
    }

    @Test
    fun syncStatusCountsAndRemovesDuplicates() = runBlocking {
        // The same task, line and code twice: one untouched, one scanned and waiting to be sent.
        db.lineDao().insertLine(line("T1", "1", "A"))
        db.lineDao().insertLine(line("T1", "1", "A", scanned = "1", dirty = true))
        val list = list()
        // A long press on the resync icon opens the sync status screen.
        list.findViewById<View>(R.id.imageResync).performLongClick()
        val status = Robolectric.buildActivity(SyncStatusActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Only the scanned line is counted as waiting to be sent.
        idleUntil { text(status, R.id.tvSummary) == "Waiting to be sent: 1" }
        status.findViewById<View>(R.id.btnRemoveDuplicateLines).performClick()
        idleUntil { dialogMessage() == "1 duplicate line was removed." }
        // One of the pair is removed, leaving a single line for T1.
        assertEquals(1, db.lineDao().getLinesByTask("T1").size)
    }
}

