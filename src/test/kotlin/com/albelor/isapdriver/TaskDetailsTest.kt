/*
 * Drives TasksDetailsActivity under Robolectric with one seeded task and one text template, and
 * checks what the screen shows and what its buttons start. For each button it checks the intents,
 * dialogs, toasts and route events that follow. setUp gives each test a fresh database and a user
 * name for templates, and clears the static TasksDetailsActivity.objTask so no task carries over
 * between tests. Screens open by the taskId extra, and resolves registers an outside handler so a
 * started intent counts as handled. Dialog steps go through TestSupport.pick, and results that
 * arrive from background work are awaited with idleUntil. The last test checks the helper rules
 * the screen uses, without opening it.
 */
package com.albelor.isapdriver

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.albelor.isapdriver.TestSupport.dialogMessage
import com.albelor.isapdriver.TestSupport.idleUntil
import com.albelor.isapdriver.TestSupport.task
import com.albelor.isapdriver.activities.LinesListActivity
import com.albelor.isapdriver.activities.TasksDetailsActivity
import com.android.internal.telephony.ISms
import com.example.isapscanner.utils.AppPreference
import databaseHelper.AppDatabase
import databaseHelper.settingsManagement.SettingEntity
import helper.FlagIcons
import helper.NavTarget
import helper.PhoneNumbers
import helper.TaskDisplay
import helper.TaskNotes
import kotlinx.coroutines.runBlocking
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
import org.robolectric.util.ReflectionHelpers

/** The task details screen: showing the task, directions, calls, text messages and Next. */
@RunWith(RobolectricTestRunner::class)
class TaskDetailsTest {

    /**
     * Replaced by a fresh database in each setUp.
     */
    private lateinit var db: AppDatabase
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = TestSupport.context

    @Before
    fun setUp() = runBlocking {
        db = TestSupport.freshDatabase()
        // The values are chosen so their reshaping shows on screen: the plus in the postcode
        // becomes a space, and the space-separated latlng becomes a comma-separated map query.
        db.taskDao().insertTask(
            task("T1").copy(
                person = "Jane Smith", phone = "020 7946 0001", mobile = "07700 900100", address1 = "1 High Street",
                city = "London", zipcode = "N1+1AA", latlng = "51.5072 -0.1276", remarks = "Ring twice", flag = "red",
                servicelevel = "Express", due = "2026-01-05 17:00:00", timeslot = "09:00-12:00"
            )
        )
        // The template's %shipname% and %drivername% are expected to be filled from the task's
        // person and the username preference set next.
        db.settingDao().insertSetting(SettingEntity("kTextMessage1", "On my way", "Hello %shipname%, this is %drivername%."))
        AppPreference.setStringPreference(app, AppPreference.username, "Ann")
        // objTask is static, so it is cleared here rather than relying on a new activity to reset
        // it.
        TasksDetailsActivity.objTask = null
    }

    private fun open(): TasksDetailsActivity {
        val intent = Intent(app, TasksDetailsActivity::class.java).putExtra("taskId", "T1")
        // setup() runs the activity through create, start and resume, so the views are filled
        // before it returns.
        return Robolectric.buildActivity(TasksDetailsActivity::class.java, intent).setup().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun resolves(intent: Intent) {
        // With checkActivities(true), an intent that resolves to nothing throws on start; this
        // entry makes the given intent resolve, so its start is recorded instead.
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Other" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, info)
    }

    @Test
    fun theTaskIsShown() {
        val details = open()
        // task() sets docnum to "D" plus the id and sequence to "1", which is shown as "#1".
        assertEquals("DT1", text(details, R.id.tvDocNum))
        assertEquals("#1", text(details, R.id.tvRouteStop))
        assertEquals("Jane Smith", text(details, R.id.tvPerson))
        assertEquals("1 High Street\nLondon", text(details, R.id.tvAddress))
        assertEquals("N1 1AA", text(details, R.id.tvZipCode))
        // The stored year-month-day time is expected to be shown as day/month/year.
        assertEquals("05/01/2026", text(details, R.id.tvDueDate))
        assertEquals("Ring twice", text(details, R.id.tvRemarks))
        assertEquals("Express", text(details, R.id.tvServiceLevel))
        // The flag icon is awaited rather than checked at once, as it becomes visible only after
        // pending work runs.
        idleUntil { details.findViewById<View>(R.id.ivFlag).visibility == View.VISIBLE }
    }

    @Test
    fun directionsTryNavigationThenAMapApp() {
        // Only the geo intent resolves, so the activity started must be the map fallback, whose
        // query is the coordinates joined by a comma.
        shadowOf(app as android.app.Application).checkActivities(true)
        val geo = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0?q=" + android.net.Uri.encode("51.5072,-0.1276")))
        resolves(geo)
        val details = open()
        details.findViewById<View>(R.id.imgLocation).performClick()
        assertEquals(geo.data, shadowOf(details).nextStartedActivity.data)
    }

    @Test
    fun aCallIsPickedConfirmedDialledAndRecorded() = runBlocking {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.CALL_PHONE)
        // Telephony feature, call permission and a resolving tel intent are all needed; the
        // dialled number loses its spaces.
        resolves(Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:02079460001")))
        val details = open()
        details.findViewById<View>(R.id.imgPhoneCall).performClick()
        // Item 1 of the chooser is expected to be the phone field, not the mobile.
        TestSupport.pick(1)
        assertEquals("020 7946 0001", dialogMessage())
        // button1 is the dialog's positive button, which confirms the call.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        idleUntil { shadowOf(details).peekNextStartedActivity() != null }
        assertEquals("tel:02079460001", shadowOf(details).nextStartedActivity.dataString)
        // The call is expected to leave a dirty CALL event for the task, queued for the next sync.
        idleUntil { runBlocking { db.routeEventDao().getDirtyRouteEvents().any { it.type == "CALL" && it.task == "T1" } } }
    }

    /** Picks the first template on [details], checks the text it composes and sends it. */
    private fun sendTheFirstTemplate(details: TasksDetailsActivity) {
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.SEND_SMS)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        details.findViewById<View>(R.id.imgSMS).performClick()
        // The first pick chooses the number; the template list then opens, and its first item is
        // the template's title.
        TestSupport.pick(0)
        idleUntil { (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView?.adapter?.getItem(0)?.toString() == "On my way" }
        TestSupport.pick(0)
        val compose = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // single() fails unless the compose dialog holds exactly one text field.
        val field = TestSupport.all(compose.window!!.decorView, EditText::class.java).single()
        assertEquals("Hello Jane Smith, this is Ann.", field.text.toString())
        compose.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aTextMessageIsComposedFromATemplateAndItsSendingReported() = runBlocking {
        sendTheFirstTemplate(open())
        // Robolectric's phone has no SMS service, so the send fails and the driver is told;
        // only a sent message is recorded as a route event.
        idleUntil { dialogMessage() == "Failed to send the message." }
        assertTrue(db.routeEventDao().getDirtyRouteEvents().none { it.type == "SMS" })
    }

    @Test
    fun aMessageReportedSentAfterTheScreenClosedIsStillRecorded() = runBlocking {
        // A phone with an SMS service, for this test alone: the message goes out, its status comes later.
        ReflectionHelpers.setStaticField(TelephonyManager::class.java, "sISms", ReflectionHelpers.createNullProxy(ISms::class.java))
        try {
            val screen = Robolectric.buildActivity(TasksDetailsActivity::class.java, Intent(app, TasksDetailsActivity::class.java).putExtra("taskId", "T1")).setup()
            sendTheFirstTemplate(screen.get())
            idleUntil { shadowOf(SmsManager.getDefault()).lastSentTextMessageParams != null }
            // The screen is destroyed before the send result arrives.
            screen.pause().stop().destroy()
            // Firing the sent PendingIntent with RESULT_OK reports success as the radio would; the
            // SMS event is still expected to be recorded with no screen alive.
            shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.sentIntent.send(app, Activity.RESULT_OK, null)
            idleUntil { runBlocking { db.routeEventDao().getDirtyRouteEvents().any { it.type == "SMS" && it.task == "T1" } } }
        } finally {
            ReflectionHelpers.setStaticField(TelephonyManager::class.java, "sISms", null)
        }
    }

    @Test
    fun aTaskWithNoNumberSaysSo() = runBlocking {
        // Inserting with id T1 again is expected to replace the seeded row. A null phone and a
        // blank mobile both count as no number.
        db.taskDao().insertTask(task("T1").copy(phone = null, mobile = " "))
        val details = open()
        details.findViewById<View>(R.id.imgSMS).performClick()
        assertEquals("Mobile Number not available.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nextOpensTheLines() {
        val details = open()
        details.findViewById<View>(R.id.txtNext).performClick()
        assertEquals(LinesListActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
        // The task is handed to the next screen through its static objTask.
        assertEquals("T1", LinesListActivity.objTask?.id)
    }

    @Test
    fun rulesTheScreenRestsOn() {
        // With latlng "0 0" the address is used instead, joined by a comma, with the postcode's
        // plus turned into a space. The second call has a blank street and no city or postcode, so
        // there is no destination.
        assertEquals("1 High Street, London N1 1AA", NavTarget.destination("0 0", "1 High Street", "London", "N1+1AA"))
        assertNull(NavTarget.destination("999 1", " ", null, null))
        // The caller removes "(0)" first; forDialing drops spaces, dashes and brackets, and turns
        // a leading "00" into "+".
        assertEquals("+442079460001", PhoneNumbers.forDialing("+44 (0)20-7946 0001".replace("(0)", "")))
        assertEquals("+31612345678", PhoneNumbers.forDialing("0031 6 1234 5678"))
        assertTrue(FlagIcons.drawable("red") == R.drawable.ic_flag_red)
        // An unknown flag name has no icon.
        assertNull(FlagIcons.drawable("pink"))
        // Surrounding spaces are ignored when the service level is matched.
        assertTrue(TaskNotes.isNormalServiceLevel(" one man "))
        // The blank second line is skipped, and with withPostcode the postcode follows the city
        // after a comma.
        assertEquals("1 High Street\nLondon, N1", TaskDisplay.address("1 High Street", " ", "London", "N1", withPostcode = true))
    }
}
