/*
 * Exercises the DAOs on a fresh database. It covers route queries by status, the separate dirty
 * flags a task carries for its row, pictures, load pictures and signature, and the upserts that
 * apply server rows without overwriting unsent local edits. Each test builds its own database
 * through TestSupport and calls DAO methods in sequence, so later assertions depend on the flags
 * that earlier calls set or cleared.
 */
package com.albelor.isapdriver

import com.albelor.isapdriver.TestSupport.freshDatabase
import com.albelor.isapdriver.TestSupport.line
import com.albelor.isapdriver.TestSupport.task
import com.albelor.isapdriver.TestSupport.user
import databaseHelper.linesManagement.LineStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun openAndAllTasksOfARoute() = runBlocking {
        val db = freshDatabase()
        db.taskDao().insertAllTasks(
            listOf(task("T1", status = ""), task("T2", status = "N"), task("T3", status = "O"),
                task("T4", status = null), task("T5", status = "S"), task("T6", status = "X"), task("T7", route = "R2"))
        )
        // Open means status empty, N, O or null. T7 is on route R2, so both queries skip it, and
        // getCompletedTasks returns all six R1 tasks whatever their status.
        assertEquals(setOf("T1", "T2", "T3", "T4"), db.taskDao().getUncompletedTasks("R1").map { it.id }.toSet())
        assertEquals(6, db.taskDao().getCompletedTasks("R1").size)
    }

    @Test
    fun taskDirtyFlags() = runBlocking {
        val db = freshDatabase()
        val dao = db.taskDao()
        dao.insertTask(task("T1"))
        // updateTaskRow returns the number of rows changed, which is 1 here. After it and the two
        // picture marks, T1 shows up in the dirty task, picture and load-picture queries.
        assertEquals(1, dao.updateTaskRow("T1", "S", "StatusDS.1", "note", "2", "Bob", "2026-01-01 10:00:00", true))
        dao.markTaskAsDirtyPictures("T1", "2")
        dao.markTaskAsDirtyLoadPictures("T1", "1")
        assertEquals(listOf("T1"), dao.getDirtyTasks().map { it.id })
        assertEquals(1, dao.countDirtyPictures())
        assertEquals(1, dao.countDirtyLoadPictures())
        assertEquals(listOf("T1"), dao.getDirtyPicturesForRoute("R1").map { it.id })

        // Sending the task clears only its own flag; photos and signature follow.
        dao.markTaskAsSent("T1")
        assertEquals(0, dao.countDirtyTasks())
        assertEquals(1, dao.countDirtyPictures())

        // A late signature sends the task again; its image counts as sent only after the task.
        dao.updateTaskSignature("T1", "Bob", "2026-01-01 10:05:00")
        // Marking the signature sent before the re-signed task has gone does not stick:
        // signaturesent stays false. Once markTaskAsSent has run, the same call sets it.
        dao.markSignatureAsSent("T1")
        assertFalse(dao.getTaskById("T1")!!.signaturesent)
        dao.markTaskAsSent("T1")
        dao.markSignatureAsSent("T1")
        assertTrue(dao.getTaskById("T1")!!.signaturesent)

        // Recording each picture count and then marking all of them sent brings both picture
        // counters back to zero.
        dao.updatePictures2("T1", "2")
        dao.markAllPicturesAsSent("T1")
        dao.updateLoadPictures2("T1", "1")
        dao.markAllLoadPicturesAsSent("T1")
        assertEquals(0, dao.countDirtyPictures())
        assertEquals(0, dao.countDirtyLoadPictures())
    }

    @Test
    fun syncedRowsKeepUnsentLocalChanges() = runBlocking {
        val db = freshDatabase()
        db.taskDao().insertTask(task("T1", status = "S", dirty = true))
        // The server's X does not replace the dirty local S. T2 does not exist locally, so it is
        // inserted with status O.
        db.taskDao().upsertSyncedTasks(listOf(task("T1", status = "X"), task("T2")))
        assertEquals("S", db.taskDao().getTaskById("T1")?.status)
        assertEquals("O", db.taskDao().getTaskById("T2")?.status)

        db.lineDao().insertLine(line("T1", "1", "A", scanned = "1", dirty = true))
        db.lineDao().insertLine(line("T1", "2", "B"))
        val cancelled = LineStore.upsert(
            TestSupport.context, db,
            listOf(line("T1", "1", "A").copy(status = "X"), line("T1", "2", "B").copy(status = "X"), line("T1", "3", "C"))
        )
        assertEquals(listOf("2"), cancelled.map { it.line })
        assertEquals("1", db.lineDao().getExtraLineForTaskAndLine("T1", "1")?.scanned)
        assertEquals(3, db.lineDao().getLinesByTask("T1").size)

        db.userDao().insertUser(user("U1", "Ann", password = "secret", dirty = true))
        // A blank server password leaves the local one in place, and the row stays dirty. The
        // stored codenumber 10 is kept rather than the server's 4.
        db.userDao().upsertSyncedUsers(listOf(user("U1", "Ann", password = "").copy(codenumber = "4")))
        assertEquals("secret", db.userDao().getUserById("U1")?.password)
        assertEquals("10", db.userDao().getUserById("U1")?.codenumber)
        assertTrue(db.userDao().getUserById("U1")!!.dirty)
    }
}
