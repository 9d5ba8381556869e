/*
 * Checks the text and choice rules behind the route's screens, each as a plain call with its
 * expected result: the list note, row titles, stop badges, ETA lines and the unsent mark, the
 * survey's labels, comments and answer cycling, and the sync status wording.
 */
package com.albelor.isapdriver

import com.albelor.isapdriver.TestSupport.task
import helper.RouteSurvey
import helper.SurveyAnswers
import helper.SyncStatusText
import helper.TaskListNote
import helper.TaskRowText
import helper.UnsentWork
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the route's screens rest on. */
class RouteRulesTest {

    @Test
    fun listNote() {
        // false means only open tasks are listed, so the note gives the number shown out of the
        // total.
        assertEquals("Showing open tasks (2 of 5)", TaskListNote.text(false, 2, 5))
        assertEquals("Showing all 1 task", TaskListNote.text(true, 1, 1))
        // With no tasks the note is empty.
        assertEquals("", TaskListNote.text(true, 0, 0))
    }

    @Test
    fun rowTexts() {
        // A blank first value falls back to the second, trimmed.
        assertEquals("D-1", TaskRowText.title("  ", " D-1 "))
        assertEquals(TaskRowText.StopBadge(TaskRowText.StopKind.FIRST, "First"), TaskRowText.stopBadge("First", " "))
        // The badge match is case-sensitive, so "first" gives no badge.
        assertNull(TaskRowText.stopBadge("first", "x"))
        // With the first value "0" no ETA line is made, whatever the time.
        assertNull(TaskRowText.etaLine("0", "10:30", null))
        assertEquals(TaskRowText.EtaLine("ETA 10:30", false), TaskRowText.etaLine("1", "10:30", "5"))
        // A third value of "-1" drops the "ETA" prefix and sets the flag.
        assertEquals(TaskRowText.EtaLine("10:30", true), TaskRowText.etaLine("1", "10:30", "-1"))
        // Photos still to send mark only a finished task as unsent.
        assertTrue(TaskRowText.isUnsent(task("T1", status = "S").copy(dirty2 = true), false))
        assertFalse(TaskRowText.isUnsent(task("T1", status = "O").copy(dirty2 = true), false))
        // A true second argument marks even an open task as unsent.
        assertTrue(TaskRowText.isUnsent(task("T1", status = "O"), true))
    }

    @Test
    fun surveyTexts() {
        // With true the label here is "Stop Route", not the text passed in.
        assertEquals("Stop Route", RouteSurvey.buttonLabel(true, "lRouteSTOP"))
        assertEquals("Begin", RouteSurvey.buttonLabel(false, " Begin "))
        // Semicolons and colons become spaces and the apostrophe is dropped.
        assertEquals("dent  left  doors", RouteSurvey.cleanComments("dent; left: door's"))
        assertEquals(RouteSurvey.DEFAULT_STATEMENT, RouteSurvey.statement(" ", ""))
        // The answers cycle null, YES, NO, NA and back to null.
        assertEquals(listOf("YES", "NO", "NA", null), generateSequence(SurveyAnswers.next(null)) { SurveyAnswers.next(it) }.take(3).toList() + SurveyAnswers.next("NA"))
    }

    @Test
    fun syncStatusTexts() {
        val utc = TimeZone.getTimeZone("UTC")
        // A cursor equal to the second value reads "never".
        assertEquals("never", SyncStatusText.cursor("1999-01-01+00:00:00", "1999-01-01+00:00:00", utc))
        assertEquals("5 Jan 10:15", SyncStatusText.cursor("2026-01-05+10:15:00", "", utc, Locale.UK))
        assertEquals("No attempt yet", SyncStatusText.lastSend(0, true, null))
        // 1,000 ms after the epoch is 1 Jan 00:00 in UTC; false gives the "not everything was
        // sent" wording, and the error text is trimmed into brackets.
        assertEquals("Last attempt 1 Jan 00:00: not everything was sent (HTTP 500)", SyncStatusText.lastSend(1000, false, " HTTP 500 ", utc))
        assertEquals("task, 2 lines, load photos", SyncStatusText.jobParts(true, 2, false, true))
        val others = UnsentWork.Others(routes = 1, events = 0, users = 0, linesWithoutStop = 0)
        // Only the job's name and the non-zero counts are listed.
        assertEquals("Waiting to be sent:\nStop 1\nRoute start or stop: 1", UnsentWork.describe(UnsentWork.Report(listOf(UnsentWork.Job("Stop 1", "")), others), null))
    }
}
