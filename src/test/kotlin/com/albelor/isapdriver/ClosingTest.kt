/*
 * Robolectric tests of closing a task through `TasksCloseActivity`. Each test gets a fresh
 * database with two reasons, photo and signature settings, and one task T1 holding one D-type
 * line. The task reaches the screen through the static `objTask`, so it is set before the activity
 * is built. The helpers open the screen, complete it through the end question, pick gallery
 * photos, draw a signature and run one sync round against a mock server that accepts every upload.
 * Sync tests read fields from the recorded multipart bodies to check what was sent.
 */
package com.albelor.isapdriver

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.albelor.isapdriver.TestSupport.dialogMessage
import com.albelor.isapdriver.TestSupport.idleUntil
import com.albelor.isapdriver.TestSupport.line
import com.albelor.isapdriver.TestSupport.task
import com.albelor.isapdriver.activities.TasksCloseActivity
import com.albelor.isapdriver.activities.TasksListActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.settingsManagement.SettingEntity
import databaseHelper.syncManagement.SyncManager
import helper.EndQuestion
import helper.PartialLines
import helper.PrintedName
import helper.ReasonMemory
import helper.RedFlagCode
import helper.SignatureInk
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Closing a task: status and reason, the checks, photos and the signature. */
@RunWith(RobolectricTestRunner::class)
class ClosingTest {

    /**
     * Replaced in every `setUp`, so no test sees another test's rows.
     */
    private lateinit var db: AppDatabase
    private val app get() = TestSupport.context

    @Before
    fun setUp() = runBlocking {
        db = TestSupport.freshDatabase()
        // One reason per status, S and F, each with its photo-not-required setting at "1". With
        // these settings the completing test closes the task without taking a photo.
        // `kSignatureSuggest` at "1" goes with the printed-name check in `sign`.
        db.settingDao().insertAllSettings(
            listOf(
                SettingEntity("StatusDS.1", "Delivered", "Delivered"),
                SettingEntity("StatusDF.1", "Not home", "Not home"),
                SettingEntity("LoadPictureNotRequiredStatusDS.1", null, "1"),
                SettingEntity("LoadPictureNotRequiredStatusDF.1", null, "1"),
                SettingEntity("kSignatureSuggest", null, "1"),
            )
        )
        // `person` is the name that `sign` expects the signature dialog's name field to show.
        db.taskDao().insertTask(task("T1").copy(person = "Jane Smith"))
        db.lineDao().insertLine(line("T1", "1", "A", scanned = "1").copy(type = "D"))
        // The screen reads its task from this static field, and `forcedStatus` is static too. Both
        // are reset here so a value left by one test cannot carry into the next.
        TasksCloseActivity.objTask = db.taskDao().getTaskById("T1")
        TasksCloseActivity.forcedStatus = null
        // Cleared so that `recall` in one test sees only reasons remembered in that same test.
        ReasonMemory.clear()
    }

    private fun open(): TasksCloseActivity {
        val screen = Robolectric.buildActivity(TasksCloseActivity::class.java).setup().get()
        // With one reason seeded per status, a spinner count of 1 shows the reasons have loaded
        // for the default status.
        idleUntil { screen.findViewById<Spinner>(R.id.spinnerStatus).adapter?.count == 1 }
        return screen
    }

    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Defaults to the positive button of the most recently shown dialog.
     */
    private fun press(which: Int = DialogInterface.BUTTON_POSITIVE) = latest().getButton(which).performClick()

    /** Completes the task, answers the end question and waits for the save to open the list. */
    private fun complete(screen: TasksCloseActivity) {
        screen.findViewById<View>(R.id.btnComplete).performClick()
        idleUntil { dialogMessage() == EndQuestion.DEFAULT_MESSAGE }
        press()
        // Saving starts the task list screen, so a queued started activity is the sign that the
        // save finished.
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }   // saved, back to the list
    }

    /** Picks [bytes] from the gallery through the photo button [button]. */
    private fun fromGallery(screen: TasksCloseActivity, button: Int, bytes: ByteArray) {
        screen.findViewById<View>(button).performClick()
        // Index 1 is the second choice of the source dialog, the gallery.
        TestSupport.pick(1)   // Gallery
        val gallery = shadowOf(screen).nextStartedActivityForResult
        // The byte count goes into the URI path so that picks of different sizes get distinct
        // URIs.
        val picked = Uri.parse("content://photos/${bytes.size}")
        shadowOf(app.contentResolver).registerInputStream(picked, bytes.inputStream())
        // The result reaches the screen's gallery callback, which copies the registered stream
        // into the next numbered photo file.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
    }

    private fun draw(pad: SignaturePad) {
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        // Forty moves 16 ms apart, stepping x by 9 and cycling y over seven heights, so the stroke
        // leaves ink across much of a 400-by-220 pad.
        for (i in 1..40) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 20f + i * 9, 20f + (i % 7) * 20, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 380f, 100f, 0))
    }

    @Test
    fun completingSavesTheTaskAndReturnsToTheList() = runBlocking {
        val screen = open()
        screen.findViewById<EditText>(R.id.edtNotes).setText("Left at the door")
        complete(screen)
        assertEquals(TasksListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val saved = db.taskDao().getTaskById("T1")!!
        assertEquals("S", saved.status)
        assertEquals("StatusDS.1", saved.reason)
        assertEquals("Left at the door", saved.comments)
        assertTrue(saved.dirty && saved.dirty2)
        // The reason is remembered under task type D and status S.
        assertEquals("StatusDS.1", ReasonMemory.recall("D", "S"))
    }

    @Test
    fun aRedFlagTaskAsksForTheOfficesCodeBeforeFailing() = runBlocking {
        // Turns on the red-flag check. The task is re-inserted as red on route R12, and its only
        // line is reset to 0 scanned before the screen opens.
        db.settingDao().insertSetting(SettingEntity("kValidationRED", null, "1"))
        db.taskDao().insertTask(task("T1").copy(flag = "red", route = "R12"))
        db.lineDao().updateScannedQty(db.lineDao().getExtraLineForTaskAndLine("T1", "1")!!.id.toString(), "0", null)
        TasksCloseActivity.objTask = db.taskDao().getTaskById("T1")
        val screen = open()
        screen.findViewById<View>(R.id.radioFailed).performClick()
        idleUntil { screen.findViewById<Spinner>(R.id.spinnerStatus).selectedItem == "Not home" }
        screen.findViewById<View>(R.id.btnComplete).performClick()
        idleUntil { dialogMessage() == RedFlagCode.DIALOG.text }
        TestSupport.all(latest().window!!.decorView, EditText::class.java).single().setText("0")
        press()
        // A code of "0" is refused and the screen stays open, so the same flow can be tried again.
        idleUntil { dialogMessage() == RedFlagCode.WRONG_CODE.text }

        screen.findViewById<View>(R.id.btnComplete).performClick()
        idleUntil { dialogMessage() == RedFlagCode.DIALOG.text }
        val now = Calendar.getInstance()
        // `Calendar.MONTH` counts from 0, so 1 is added to get the month number.
        val code = RedFlagCode.expected("R12", "T1", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
        TestSupport.all(latest().window!!.decorView, EditText::class.java).single().setText(code)
        press()
        idleUntil { dialogMessage() == EndQuestion.DEFAULT_MESSAGE }
    }

    @Test
    fun completingWithNoReasonIsRefused() {
        // Without a Completed reason the spinner never reaches one entry, so the test waits with
        // `settle()` instead of `open()`.
        runBlocking { db.settingDao().deleteSettingByCode("StatusDS.1") }
        val screen = Robolectric.buildActivity(TasksCloseActivity::class.java).setup().get()
        TestSupport.settle()
        screen.findViewById<View>(R.id.btnComplete).performClick()
        assertEquals("Please select reason", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun photosComeFromTheCameraOrGalleryAndDeletingRenumbers() {
        val screen = open()
        screen.findViewById<View>(R.id.btnPhotos).performClick()
        TestSupport.pick(0)   // Camera
        val camera = shadowOf(screen).nextStartedActivityForResult
        val target = File(app.filesDir, "Pictures/Task_T1_001.jpg")
        // The shadowed camera writes nothing, so the test writes the file the camera would fill.
        // The camera callback keeps a file only when it is not empty.
        target.writeBytes(ByteArray(10) { 1 })   // what the camera app writes
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent())

        fromGallery(screen, R.id.btnPhotos, ByteArray(20) { 2 })
        // Numbering continues after the highest existing file, so the gallery pick becomes 002.
        assertEquals(20L, File(app.filesDir, "Pictures/Task_T1_002.jpg").length())

        val stack = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerPhotoStack)
        idleUntil { stack.adapter?.itemCount == 2 }
        // The RecyclerView creates its view holders only after a measure and layout pass.
        stack.measure(0, 0); stack.layout(0, 0, 1000, 300)
        stack.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgDeletePhoto).performClick()
        press()
        TestSupport.settle()
        // Deleting photo 001 renumbers the rest, so the 20-byte gallery photo moves from 002 to
        // 001.
        assertEquals(20L, File(app.filesDir, "Pictures/Task_T1_001.jpg").length())
        assertFalse(File(app.filesDir, "Pictures/Task_T1_002.jpg").exists())
    }

    /** Signs on the pad of the close screen, keeping the suggested printed name. */
    private fun sign(screen: TasksCloseActivity) {
        screen.findViewById<View>(R.id.btnSignature).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<SignaturePad>(R.id.signaturePad) != null }
        val dialog = latest()
        assertEquals("Jane Smith", dialog.findViewById<EditText>(R.id.edtSignatureName)!!.text.toString())
        val pad = dialog.findViewById<SignaturePad>(R.id.signaturePad)!!
        // Gives the pad an exact 400-by-220 size so the drawn stroke lands inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY))
        pad.layout(0, 0, 400, 220)
        draw(pad)
        dialog.findViewById<Button>(R.id.btnSignature)!!.performClick()
    }

    /** Runs one sync round against a server that accepts everything; the uploads' bodies by action. */
    private fun syncRound(): List<Pair<String, String>> {
        TestSupport.online()
        val server = TestSupport.server()
        // Synchronized because the dispatcher runs on the mock server's threads while the test
        // reads the list afterwards.
        val posts = java.util.Collections.synchronizedList(mutableListOf<Pair<String, String>>())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val action = request.requestUrl!!.queryParameter("action")!!
                posts += action to request.body.readUtf8()
                // Every action gets a status of S, so each upload counts as accepted.
                return MockResponse().setBody("""{"$action":{"status":{"status":"S","message":"ok"}}}""")
            }
        }
        runBlocking { SyncManager(app).syncStart() }
        server.shutdown()
        return posts
    }

    private fun field(body: String, name: String) =
        Regex("name=\"$name\"[\\s\\S]*?\\r\\n\\r\\n(.*)\\r\\n").find(body)?.groupValues?.get(1)

    @Test
    fun aLoadPhotoFromTheGalleryReachesTheServer() = runBlocking {
        val screen = open()
        fromGallery(screen, R.id.btnLoadPhotos, ByteArray(20) { 3 })
        // Takes the gallery launch off the started-activity queue, so `complete` waits for the
        // list screen only.
        shadowOf(screen).nextStartedActivity   // the gallery
        complete(screen)

        val sent = syncRound().filter { it.first == "mobilepictureupdate" }.map { field(it.second, "filename") }
        // The load-photo button files its photo under the Load prefix, numbered from 001. After
        // the sync, `dirty3` is cleared.
        assertEquals(listOf("Load_T1_001.jpg"), sent)
        assertFalse(db.taskDao().getTaskById("T1")!!.dirty3)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the pad's strokes are drawn for real
    fun theSignatureIsSavedAndSentAsPictureZero() = runBlocking {
        val screen = open()
        sign(screen)
        // The signature is stored as photo number 000, separate from the photos, which start at
        // 001.
        val file = File(app.filesDir, "Pictures/Task_T1_000.jpg")
        assertTrue(file.exists())

        complete(screen)
        assertEquals("Jane Smith", db.taskDao().getTaskById("T1")!!.signature)

        val numbers = syncRound().filter { it.first == "mobilepictureupdate" }.map { field(it.second, "number") }
        assertEquals(listOf("0"), numbers)
        // After the sync uploads picture 0, the task is marked as having sent its signature.
        assertTrue(db.taskDao().getTaskById("T1")!!.signaturesent)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aLateSignatureSendsTheTaskAgainWithItsName() = runBlocking {
        // The task is already closed and marked as having sent a signature. Signing afterwards
        // must mark it dirty again so that it is sent once more.
        db.taskDao().insertTask(task("T1", status = "S").copy(person = "Jane Smith", signaturesent = true))
        TasksCloseActivity.objTask = db.taskDao().getTaskById("T1")
        val screen = open()
        sign(screen)
        // `runBlocking` sits inside the wait because reading the task is a suspend call.
        idleUntil { runBlocking { db.taskDao().getTaskById("T1")!!.dirty } }

        val posts = syncRound()
        // Exactly one task update is sent, and it carries the printed name.
        assertEquals("Jane Smith", field(posts.single { it.first == "mobiletaskupdate" }.second, "signature"))
        assertEquals(listOf("0"), posts.filter { it.first == "mobilepictureupdate" }.map { field(it.second, "number") })
        assertTrue(db.taskDao().getTaskById("T1")!!.signaturesent)
    }

    @Test
    fun rulesClosingRestsOn() {
        assertTrue(RedFlagCode.required("1", "F", " RED "))
        assertFalse(RedFlagCode.required("1", "S", "red"))
        assertEquals("37", RedFlagCode.expected("R12", "01", 3, 1))   // 12 * 3 + 1 * 1
        assertEquals("0", RedFlagCode.expected("R2", "T5", 3, 4))     // no digits in the last two
        assertFalse(RedFlagCode.matches(" ", ""))
        val lines = listOf(line("T1", "1", "A", quantity = "3", scanned = "1"), line("T1", "-1", "R", scanned = "1"), line("T1", "2", "N").copy(type = "TEXT", quantity = "0"))
        // The A line, 1 of 3 scanned, is partly scanned, so both checks are true.
        assertTrue(PartialLines.notFullyScanned(lines) && PartialLines.occurs(lines))
        // A line with none scanned is not partial, since `occurs` needs at least 1 scanned and
        // fewer than the quantity.
        assertFalse(PartialLines.occurs(listOf(line("T1", "1", "A", quantity = "3", scanned = "0"))))
        assertEquals("kPartialLinesStatusDP", PartialLines.generalKey("StatusDP.2"))
        assertNull(PartialLines.generalKey("kETA"))
        // The reason's own "0" wins over the general "1".
        assertFalse(PartialLines.forbidden("0", "1"))
        // With no value of its own, the reason falls back to the general setting.
        assertTrue(PartialLines.forbidden(null, "1"))
        // The reason's message wins over the type's message and is returned trimmed.
        assertEquals("Own", PartialLines.message("Type", " Own "))
        val question = EndQuestion.resolve(listOf(SettingEntity("EndQuestion", "Close?", ""), null, SettingEntity("x", " ", "Sure?")), true)
        assertEquals(EndQuestion.Text(null, "Not all collections have been scanned!\nSure?"), question)
        ReasonMemory.remember("D", "F", "StatusDF.2")
        assertNull(ReasonMemory.recall("C", "F"))
        // Reasons are remembered per task type and status, so D with F does not answer for C with
        // F.
        assertEquals("StatusDF.2", ReasonMemory.recall("D", "F"))
        assertTrue(SignatureInk.enough(SignatureInk.inkPixels(IntArray(250) { 0xFF000000.toInt() }), 100_000))
        assertFalse(SignatureInk.enough(SignatureInk.inkPixels(IntArray(250) { 0x80FFFFFF.toInt() }), 100_000))
        assertEquals("Bob", PrintedName.initial(" (null)", "Bob ", true))
        assertEquals("", PrintedName.initial(null, "Bob", false))
    }
}
