/*
 * Drives LinesListActivity under Robolectric against a fresh database holding task T1, with two
 * countable lines and one TEXT line. The tests cover camera, laser and manual scanning, refused
 * codes, return-code generation and its upload, label printing over Bluetooth, and the checks
 * before closing. setUp seeds the rows and the static LinesListActivity.objTask before any test
 * calls open(). Helpers lay out the RecyclerView so row views exist, find rows by line number and
 * pick items from the latest dialog. The tests poll with idleUntil for the background work each
 * action starts. PrinterSockets records Bluetooth sockets so the printing test can read what was
 * sent.
 */
package com.albelor.isapdriver

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.albelor.isapdriver.TestSupport.dialogMessage
import com.albelor.isapdriver.TestSupport.idleUntil
import com.albelor.isapdriver.TestSupport.line
import com.albelor.isapdriver.TestSupport.task
import com.albelor.isapdriver.TestSupport.user
import com.albelor.isapdriver.activities.LinesListActivity
import com.albelor.isapdriver.activities.LoginActivity
import com.albelor.isapdriver.activities.TasksCloseActivity
import com.budiyev.android.codescanner.CodeScanner
import com.example.isapscanner.utils.AppPreference
import com.google.gson.JsonParser
import com.symbol.emdk.barcode.Scanner
import databaseHelper.AppDatabase
import databaseHelper.settingsManagement.SettingEntity
import helper.AutoScan
import helper.LineKinds
import helper.LineScan
import helper.LinesCloseCheck
import helper.ReturnLabel
import helper.ScanCodes
import java.io.File
import java.util.UUID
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The lines screen: scanning, return codes, printing a label and moving on to closing. */
@RunWith(RobolectricTestRunner::class)
class LinesTest {

    /**
     * Replaced in setUp before each test.
     */
    private lateinit var db: AppDatabase
    /**
     * The context is cast to Application so that shadowOf(app) and filesDir can be reached.
     */
    private val app get() = TestSupport.context as android.app.Application

    @Before
    fun setUp() = runBlocking {
        db = TestSupport.freshDatabase()
        db.taskDao().insertTask(task("T1"))
        db.lineDao().insertAllLines(
            listOf(
                line("T1", "1", "A").copy(type = "D"),
                line("T1", "2", "B", quantity = "2").copy(type = "D", barcode = "BB1"),
                line("T1", "3", "NOTE").copy(type = "TEXT", name = "Back door"),
            )
        )
        // Set before any test opens the screen, because the screen works on the task held in this
        // static field.
        LinesListActivity.objTask = db.taskDao().getTaskById("T1")
        // Granting these up front means the tests exercise scanning and printing instead of
        // permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }

    private fun open(): LinesListActivity {
        // setup() takes the activity through create, start and resume. The list fills
        // asynchronously, so the next line waits until all three lines are in the adapter.
        val screen = Robolectric.buildActivity(LinesListActivity::class.java).setup().get()
        idleUntil { recycler(screen).adapter!!.itemCount == 3 }
        return screen
    }

    private fun recycler(screen: LinesListActivity) = screen.findViewById<RecyclerView>(R.id.recyclerLines).apply {
        // Measuring and laying out the list at 1000 by 3000 creates the view holders that row()
        // looks up with findViewHolderForAdapterPosition.
        measure(0, 0); layout(0, 0, 1000, 3000)
    }

    /**
     * Reads the scanned count of a T1 line from the database rather than from the screen.
     */
    private suspend fun scanned(line: String) = db.lineDao().getExtraLineForTaskAndLine("T1", line)!!.scanned

    /** The row of line [line]. */
    private fun row(screen: LinesListActivity, line: String): View {
        val list = recycler(screen)
        val adapter = list.adapter as adapters.LinesListAdapter
        // Finds the row by line number, not position, and throws if no item has that line.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).line == line }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun choose(label: String) {
        // Expects the latest dialog to be a list AlertDialog. It clicks the item whose text equals
        // the label exactly and throws if none does.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val items = dialog.listView
        val index = (0 until items.adapter.count).first { items.adapter.getItem(it) == label }
        items.performItemClick(items.adapter.getView(index, null, items), index, index.toLong())
    }

    @Test
    fun codesCountByCameraLaserAndHand() = runBlocking {
        // kManualScanReason set to 1 makes manual entry ask for a reason, which the last part of
        // this test answers.
        db.settingDao().insertSetting(SettingEntity("kManualScanReason", null, "1"))
        val screen = open()
        screen.findViewById<View>(R.id.imageScanner).performClick()
        assertTrue(CodeScanner.scan("A"))
        idleUntil { runBlocking { scanned("1") } == "1" }

        idleUntil { screen.isEmdkInitialized }
        assertTrue(Scanner.pullTrigger("BB1"))
        idleUntil { runBlocking { scanned("2") } == "1" }

        screen.findViewById<View>(R.id.btnManualCode).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        TestSupport.all(dialog.window!!.decorView, EditText::class.java).single().setText("b")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // A reason dialog follows; picking 'The barcode failed to scan' stores reason 2 on the
        // line.
        idleUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.window?.decorView?.let { TestSupport.texts(it) }?.contains("The barcode failed to scan") == true }
        TestSupport.all(ShadowDialog.getLatestDialog().window!!.decorView, Button::class.java).first { it.text == "The barcode failed to scan" }.performClick()
        idleUntil { runBlocking { db.lineDao().getExtraLineForTaskAndLine("T1", "2")!!.manualscanreason } == "2" }
        assertEquals("2", scanned("2"))
        assertEquals(2, db.lineDao().countDirtyLines())
    }

    @Test
    fun anUnknownOrFullCodeIsRefused() = runBlocking {
        val screen = open()
        // Calling updateScanQuantity directly skips the scanning hardware. ZZZ matches no line,
        // and the message quotes it.
        screen.updateScanQuantity("ZZZ")
        idleUntil { dialogMessage() == "Code not recognised (ZZZ)" }
        screen.updateScanQuantity("A")
        idleUntil { runBlocking { scanned("1") } == "1" }
        screen.updateScanQuantity("A")
        idleUntil { dialogMessage() == "This item has been scanned already, please check the code and try again." }
        assertEquals("1", scanned("1"))
    }

    /** Ann (user code 11, counter 3) generates a return code on line 2 of the lines screen. */
    private suspend fun generateReturnCode(): LinesListActivity {
        // Generation is on with mask RC@@0000. The user's code 11 fills @@ and the counter, raised
        // from 3 to 4, fills 0000, which gives RC110004.
        db.settingDao().insertAllSettings(listOf(SettingEntity("kReturnCodeGenerate", null, "1"), SettingEntity("kReturnCodeMask", null, "RC@@0000")))
        db.userDao().insertUser(user("U1", "Ann").copy(code = "11", codenumber = "3"))
        AppPreference.setStringPreference(app, AppPreference.username, "Ann")
        val screen = open()
        screen.updateScanQuantity("BB1")   // a return code needs its line scanned first
        idleUntil { (recycler(screen).adapter as adapters.LinesListAdapter).getItem(1).scanned == "1" }
        // Selecting row 2 picks the base line. Pressing the manual code button then generates the
        // code, which the test detects by the counter moving to 4.
        row(screen, "2").performClick()
        screen.findViewById<View>(R.id.btnManualCode).performClick()
        idleUntil { runBlocking { db.userDao().getUserById("U1")!!.codenumber } == "4" }
        return screen
    }

    @Test
    fun aReturnCodeIsGeneratedFromTheMaskAndAddedAsALine() = runBlocking {
        val screen = generateReturnCode()
        // The return line takes the negative of its base line's number, -2, and is stored already
        // scanned and dirty so that it will be uploaded.
        val added = db.lineDao().getExtraLineForTaskAndLine("T1", "-2")!!
        assertEquals("RC110004", added.code)
        assertEquals("1", added.scanned)
        assertTrue(added.dirty)

        // The added return line can be deleted from its actions.
        idleUntil { recycler(screen).adapter!!.itemCount == 4 }
        // A long press opens the row's actions, and choose() then picks one by its exact label.
        row(screen, "-2").performLongClick()
        idleUntil { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        choose("Delete Return Code")
        idleUntil { runBlocking { db.lineDao().getExtraLineForTaskAndLine("T1", "-2") } == null }
    }

    @Test
    fun theCodeCounterReachesTheServerAndTheDriverKeepsAccess() = runBlocking {
        generateReturnCode()
        TestSupport.online()
        val server = TestSupport.server()
        var counter = "3"   // the server's copy of Ann's counter
        var returnName: String? = null   // the name sent with a line upload: only a return line has one
        // Every action gets a reply with status S. For mobileuserupdate the dispatcher keeps the
        // multipart codenumber field as the server's counter, which the users download then serves
        // back. For mobilelineupdate it keeps the name field.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val action = request.requestUrl!!.queryParameter("action")!!
                val body = request.body.readUtf8()
                // Takes the digits that follow the blank CRLF line ending the headers of the
                // codenumber part.
                if (action == "mobileuserupdate") counter = Regex("name=\"codenumber\"[\\s\\S]*?\\r\\n\\r\\n(\\d+)").find(body)!!.groupValues[1]
                if (action == "mobilelineupdate") Regex("name=\"name\"[\\s\\S]*?\\r\\n\\r\\n([^\\r]*)").find(body)?.let { returnName = it.groupValues[1] }
                val rows = when (action) {
                    "users" -> """{"id":"U1","code":"11","name":"Ann","password":"pw","codenumber":"$counter"}"""
                    "routes" -> """{"id":"R1","driver":"Ann","status":"P","tasks":"1"}"""
                    else -> ""
                }
                // Rows are wrapped under the action name, and actions other than users and routes
                // get an empty table.
                return MockResponse().setBody("""{"$action":{"status":{"status":"S","message":"ok","time":"2026-01-05 10:00:00"},"table":[$rows],"codes":["$counter"]}}""")
            }
        }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnSyncData).performClick()   // a sync round, then the downloads
        // At least six requests and a toast mentioning Lines mark the end of the downloads.
        idleUntil { server.requestCount >= 6 && ShadowToast.getTextOfLatestToast()?.contains("Lines") == true }
        server.shutdown()
        // The counter raised to 4 on the device reached the server through the user update.
        assertEquals("4", counter)
        assertEquals("B", returnName)   // the return line names its base line's code

        login.findViewById<EditText>(R.id.edtLogin).setText("Ann")
        login.findViewById<EditText>(R.id.edtPassword).setText("pw")
        // Logging in after the sync must still work and leave codenumber at 4. The users download
        // returned the raised counter, so the local value is not set back to 3.
        login.findViewById<View>(R.id.linearLogin).performClick()
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals("4", db.userDao().getUserByName("Ann")?.codenumber)
        (app as ISAPApplication).stopSync()
    }

    /**
     * PrinterSockets replaces the BluetoothDevice shadow so that each RFCOMM socket the app opens
     * is kept for reading.
     */
    @Test
    @Config(shadows = [PrinterSockets::class])
    fun aLabelIsPrintedOnThePairedZebraPrinter() = runBlocking {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        // The single bonded device carries a printer name, and the success toast repeats that
        // name.
        val printer: BluetoothDevice = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("Zebra ZQ520")
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // The delivery label template as the server stand-in serves it and the login download stores it.
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        val template = seed["files"].asJsonObject["fleetdata"].asJsonObject["delivery_line"].asString
        File(app.filesDir, "zpl_templates").apply { mkdirs() }.resolve("LineTemplateD.zpl").writeText(template)
        // The address fields set here must appear joined on the label, which the assertion below
        // checks.
        LinesListActivity.objTask = LinesListActivity.objTask!!.copy(address1 = "1 High St", city = "Leeds", zipcode = "LS1 4AP")
        val screen = open()
        row(screen, "1").performLongClick()
        idleUntil { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        choose("Print label")
        idleUntil { dialogMessage()?.startsWith("Print receipt for") == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Printed to Zebra ZQ520." }
        // Reads back the bytes written to the output stream of the most recent socket.
        val sink = shadowOf(PrinterSockets.opened.last()).outputStreamSink
        val label = String(ByteArray(sink.available()).also { sink.read(it) })
        // Along with the filled fields, no '{' may remain, which shows every template placeholder
        // was replaced.
        assertTrue(label, label.contains("^FDAcme^FS") && label.contains("^FD1 High St, Leeds LS1 4AP^FS") && label.contains("Item A x1") && !label.contains("{"))

        // With Bluetooth off, confirming the print dialog gives a prompt to enable Bluetooth
        // instead of printing.
        shadowOf(adapter).setEnabled(false)
        screen.showPrintDialog(db.lineDao().getExtraLineForTaskAndLine("T1", "1")!!)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Please enable Bluetooth and try again." }
    }

    @Test
    fun closingChecksBlockOrOpenTheCloseScreenWithAStatus() = runBlocking {
        // kValidationBefore set to 1 turns on the checks that run before the close screen.
        db.settingDao().insertSetting(SettingEntity("kValidationBefore", null, "1"))
        val screen = open()
        screen.findViewById<View>(R.id.txtNext).performClick()
        // With nothing scanned, confirming opens TasksCloseActivity with forcedStatus F.
        idleUntil { dialogMessage() == "No items were scanned, so the task can only be closed as failed." }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(TasksCloseActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("F", TasksCloseActivity.forcedStatus)

        db.lineDao().updateScannedQty(db.lineDao().getExtraLineForTaskAndLine("T1", "2")!!.id.toString(), "1", "scanner")
        screen.findViewById<View>(R.id.txtNext).performClick()
        idleUntil { dialogMessage() == "All items must be scanned or return code generated!" }
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    @Test
    fun rulesTheScreenRestsOn() {
        // Numeric codes are trimmed, then tried as given, without leading zeros, and left-padded
        // to 14, 13, 12 and 8 digits. A code with letters is tried only as given.
        assertEquals(listOf("0042", "42", "00000000000042", "0000000000042", "000000000042", "00000042"), ScanCodes.candidates(" 0042 "))
        assertEquals(listOf("AB1"), ScanCodes.candidates("AB1"))
        val full = line("T1", "4", "X", quantity = "1", scanned = "1")
        val open = line("T1", "2", "X", quantity = "3", scanned = "1")
        assertEquals("2", LineScan.lineToCount(listOf(open, full, line("T1", "1", "X", quantity = "2")))?.line)
        assertNull(LineScan.lineToCount(listOf(full)))
        assertTrue(LineKinds.isDisplayOnly(" text ") && LineKinds.isReturnCodeLine("-3") && !LineKinds.isReturnCodeLine("A1"))
        assertEquals("Collection Items", LineKinds.itemsTitle("C"))
        assertEquals("R2", ReturnLabel.codeFor(line("T1", "5", "X"), listOf(line("T1", "-5", "R1", scanned = "1").copy(id = 1, type = null), line("T1", "-5", "R2").copy(id = 2, type = null))))
        // With the third argument true, the camera is not reopened.
        assertTrue(AutoScan.shouldReopenCamera("1", false, false))
        assertFalse(AutoScan.shouldReopenCamera("1", false, true))
        assertTrue(LinesCloseCheck.collectionsIncomplete(listOf(line("T1", "1", "X").copy(type = "C"))))
        assertEquals(LinesCloseCheck.Decision.NoStatus, LinesCloseCheck.decide(listOf(line("T1", "1", "X")), false))
        // All scanned gives S. A short line covered by a scanned return line gives P. With the
        // second argument false and nothing scanned, there is no status.
        assertEquals(LinesCloseCheck.Decision.Open("S", null), LinesCloseCheck.decide(listOf(line("T1", "1", "X", scanned = "1")), true))
        assertEquals("P", (LinesCloseCheck.decide(listOf(line("T1", "1", "X", quantity = "2", scanned = "1"), line("T1", "-1", "R", scanned = "1")), true) as LinesCloseCheck.Decision.Open).status)
    }
}

/** Keeps the sockets the app opens to a Bluetooth device, so a test can read what a printer received. */
@Implements(BluetoothDevice::class)
class PrinterSockets : ShadowBluetoothDevice() {
    /**
     * Calls the normal shadow and keeps each socket it returns.
     */
    @Implementation
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
        super.createRfcommSocketToServiceRecord(uuid).also { opened += it }

    companion object {
        /**
         * Shared by all tests and never cleared, so readers take the last socket.
         */
        val opened = mutableListOf<BluetoothSocket>()
    }
}
