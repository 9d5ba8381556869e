/*
 * Checks the rules under storage and sync: how a local task is merged with the server's copy, how
 * each database gets its own file name and sync cursors, which status codes count as open or
 * finished, and how unsent work is summarised per stop. Most checks call helper objects directly.
 * The cursor check shares global state through AppPreference and AppConstants.settingDatabase, so
 * its steps must run in the order written.
 */
package com.albelor.isapdriver

import com.albelor.isapdriver.TestSupport.task
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import databaseHelper.syncManagement.SyncRepository
import helper.DatabaseFiles
import helper.TaskMerge
import helper.TaskStatus
import helper.UnsentWork
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that storing and syncing rest on. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun mergeKeepsUnsentTasksAndAnOpenTasksSignature() {
        // A local task flagged dirty2 is not replaced by the server's status X; merge returns
        // null, and the test reads that as keeping the unsent local row.
        assertNull(TaskMerge.merge(task("T1").copy(dirty2 = true), task("T1", status = "X")))
        val signed = task("T1").copy(signature = "Bob", signaturetime = "2026-01-01 10:00:00")
        // The server copy has a zero signature time and no signature. An open local task keeps its
        // signature through the merge, while one with status S takes the server's missing
        // signature.
        val server = task("T1").copy(signaturetime = "0000-00-00 00:00:00")
        assertEquals("Bob", TaskMerge.merge(signed, server)?.signature)
        assertNull(TaskMerge.merge(signed.copy(status = "S"), server)?.signature)
    }

    @Test
    fun eachDatabaseHasItsOwnFileAndCursors() {
        // Names are trimmed and lower-cased, and dots become underscores, so " Sales.DB " gives
        // sales_db. A blank name falls back to default.
        assertEquals("isap_driver_sales_db.db", DatabaseFiles.fileNameFor(" Sales.DB "))
        assertEquals("isap_driver_default.db", DatabaseFiles.fileNameFor(""))

        val context = TestSupport.context
        // This seeds the old global cursor key directly, before any per-database cursor exists.
        AppPreference.setStringPreference(context, AppPreference.KEY_LAST_SYNC_TASKS, "2026-01-01+09:00:00")
        AppConstants.settingDatabase = "first"
        // The first database read adopts the old global cursor; the next database starts empty.
        assertEquals("2026-01-01+09:00:00", AppPreference.getSyncCursor(context, AppPreference.KEY_LAST_SYNC_TASKS))
        // Changing settingDatabase changes which cursor getSyncCursor reads. The second database
        // sees an empty string until setSyncCursor writes its own value, and that write leaves the
        // first database's cursor alone.
        AppConstants.settingDatabase = "second"
        assertEquals("", AppPreference.getSyncCursor(context, AppPreference.KEY_LAST_SYNC_TASKS))
        AppPreference.setSyncCursor(context, AppPreference.KEY_LAST_SYNC_TASKS, "2026-02-02+00:00:00")
        AppConstants.settingDatabase = "first"
        assertEquals("2026-01-01+09:00:00", AppPreference.getSyncCursor(context, AppPreference.KEY_LAST_SYNC_TASKS))
        // serverSyncTime replaces the space between date and time with '+', which matches the
        // stored cursor format.
        assertEquals("2026-01-01+10:00:00", AppConstants.serverSyncTime("2026-01-01 10:00:00"))
    }

    @Test
    fun statusCodes() {
        // null, empty, N and O all count as open. S is not open, and S, P, F and X all count as
        // finished.
        assertTrue(TaskStatus.isOpen(null) && TaskStatus.isOpen("") && TaskStatus.isOpen("N") && TaskStatus.isOpen("O"))
        assertFalse(TaskStatus.isOpen("S"))
        assertTrue(listOf("S", "P", "F", "X").all { TaskStatus.isFinished(it) })
        assertFalse(TaskStatus.isFinished("O"))
    }

    @Test
    fun unsentWorkIsListedPerStop() = runBlocking {
        val db = TestSupport.freshDatabase()
        // Eight dirty finished tasks with sequences 1 to 8 make eight stops. The two dirty lines
        // belong to T1 and to T99, a task that does not exist.
        db.taskDao().insertAllTasks((1..8).map { task("T$it", status = "S", dirty = true).copy(sequence = "$it") })
        db.lineDao().insertLine(TestSupport.line("T1", "1", "A", dirty = true))
        db.lineDao().insertLine(TestSupport.line("T99", "1", "A", dirty = true))

        // The first job is stop 1, with its task and one line. The T99 line has no stop, so it is
        // counted in others.linesWithoutStop.
        val report = SyncRepository(TestSupport.context).unsentReport()
        assertEquals("Stop 1 (Doc DT1)", report.jobs.first().title)
        assertEquals("task, 1 line", report.jobs.first().parts)
        assertEquals(1, report.others.linesWithoutStop)
        // Only some stops are named and the rest fold into 'and 2 more stops', so six of the eight
        // are listed. An empty report with all counts at zero describes as an empty string.
        val text = UnsentWork.describe(report, "No attempt yet")
        assertTrue(text, text.contains("and 2 more stops"))
        assertEquals("", UnsentWork.describe(UnsentWork.Report(emptyList(), UnsentWork.Others(0, 0, 0, 0)), "No attempt yet"))
    }
}
