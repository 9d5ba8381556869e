/*
 * Checks the plain rules behind logging in and the clock warning by calling the helpers directly,
 * with no screen involved: the refusal when every route is closed, strict reading of server times,
 * the phone-to-server gap and how that gap is worded.
 */
package com.albelor.isapdriver

import helper.LoginCheck
import helper.LoginCheck.Outcome
import helper.ServerClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that logging in and the clock warning rest on. */
class LoginRulesTest {

    @Test
    fun aDriverWhoseRoutesAreAllClosedIsRefused() {
        // The login screen's test reaches the other outcomes.
        assertEquals(Outcome.NO_ACTIVE_ROUTE, LoginCheck.outcome(true, 2, 0))
    }

    @Test
    fun serverTimesAreReadStrictlyInEitherForm() {
        // A space or a plus between the date and the time gives the same instant.
        assertEquals(ServerClock.parseServerTime("2026-01-05 10:00:00"), ServerClock.parseServerTime("2026-01-05+10:00:00"))
        // This value is 10:00 on 5 January 2026 read as UTC.
        assertEquals(1767607200000L, ServerClock.parseServerTime("2026-01-05 10:00:00"))
        // Month 13 gives null rather than rolling over into the next year.
        assertNull(ServerClock.parseServerTime("2026-13-05 10:00:00"))
        assertNull(ServerClock.parseServerTime("2026-01-05"))
    }

    @Test
    fun theClockIsOffBeyondFiveMinutes() {
        // Server time moves on with the phone's elapsed time since it was received.
        assertEquals(340_000L, ServerClock.gapMillis(1_000_000, 5_000, 65_000, 1_400_000))
        // The first gap is 1,400,000 − (1,000,000 + 65,000 − 5,000) = 340,000, positive while the
        // phone is ahead; here the elapsed time now, 1,000, is below the 5,000 stored with the
        // server time, so no gap is given.
        assertNull(ServerClock.gapMillis(1_000_000, 5_000, 1_000, 1_400_000))
        // Exactly the tolerance still counts as in step; one millisecond past it, in either
        // direction, does not.
        assertFalse(ServerClock.isOff(ServerClock.TOLERANCE_MILLIS))
        assertTrue(ServerClock.isOff(-ServerClock.TOLERANCE_MILLIS - 1))
        // 1,530 minutes is 1 day 1 hour 30 minutes, shown with two units and the half hour
        // rounding the hours up to 2.
        assertEquals("1 day 2 hours behind the server", ServerClock.describe(-1_530L * 60_000))
        assertEquals("1 hour 5 minutes ahead of the server", ServerClock.describe(65L * 60_000))
        assertEquals("In step with the server", ServerClock.describe(60_000))
        assertEquals("Not known yet", ServerClock.describe(null))
    }
}
