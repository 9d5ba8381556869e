/*
 * Checks one sync round against a local HTTP server. Each test seeds a fresh database, runs
 * SyncManager.syncStart, and then inspects two things: what was posted and which dirty flags
 * remain. The dispatcher tells uploads apart by their action query parameter and keeps each body
 * under that action. It answers every upload with a JSON status per action, "S" for accepted and
 * "E" for refused. Before each test, setUp gives the device a Wi-Fi network and starts a new
 * server, and tearDown shuts that server down.
 */
package com.albelor.isapdriver

import com.albelor.isapdriver.TestSupport.freshDatabase
import com.albelor.isapdriver.TestSupport.line
import com.albelor.isapdriver.TestSupport.route
import com.albelor.isapdriver.TestSupport.task
import com.albelor.isapdriver.TestSupport.user
import databaseHelper.routeEventsManagement.RouteEventRecorder
import databaseHelper.syncManagement.SyncManager
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest {

    /**
     * setUp replaces it for every test, and its server() call also makes it the app's base URL.
     */
    private lateinit var server: MockWebServer
    /**
     * Holds the last body posted per action, so a second post with the same action overwrites the
     * first. JUnit builds a new instance for each test method, which gives every test an empty
     * map.
     */
    private val posts = mutableMapOf<String, String>()

    /** Answers every upload by its action; the ones named in [refuse] are refused. */
    private fun answerUploads(vararg refuse: String) {
        // Setting a dispatcher means every request, whatever its path, is answered here rather
        // than from enqueued responses.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every upload is expected to carry its action as a query parameter; a request
                // without one throws here.
                val action = request.requestUrl!!.queryParameter("action")!!
                // readUtf8 drains the body buffer, so it is read once and kept for the assertions.
                posts[action] = request.body.readUtf8()
                val status = if (action in refuse) "E" else "S"
                // For a refused task upload the reply is
                // {"mobiletaskupdate":{"status":{"status":"E","message":"mobiletaskupdate E"}}};
                // the test expects "S" to count as accepted and "E" as refused.
                return MockResponse().setBody("""{"$action":{"status":{"status":"$status","message":"$action $status"}}}""")
            }
        }
    }

    @Before
    fun setUp() {
        TestSupport.online()
        server = TestSupport.server()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Asserts that a multipart part named name has value as its content. The lazy [\s\S]*? skips
     * the part's headers up to the blank line (CRLF CRLF). The value must follow there, escaped so
     * any regex characters in it match literally, and end at a CRLF. For example, value "1"
     * matches the content "1" but not "10".
     */
    private fun field(body: String, name: String, value: String) =
        assertTrue("$name=$value in $body", Regex("name=\"$name\"[\\s\\S]*?\\r\\n\\r\\n${Regex.escape(value)}\\r\\n").containsMatchIn(body))

    @Test
    fun oneRoundSendsEachDirtyRowAndMarksOnlyAcceptedOnesSent() = runBlocking {
        val db = freshDatabase()
        // Seeds one dirty row of each kind, each with a distinctive field value that the
        // assertions look for in the posted bodies.
        db.routeDao().insertRoute(route("R1", status = "O", dirty = true).copy(startsurvey = "Tyres ok"))
        db.taskDao().insertTask(task("T1", status = "F", dirty = true).copy(comments = "closed"))
        db.lineDao().insertLine(line("T1", "1", "A", scanned = "1", dirty = true))
        db.userDao().insertUser(user("U1", "Ann", dirty = true).copy(codenumber = "7"))
        // The event is later expected among the uploads and its dirty count is expected to reach
        // zero, so recording it queues it for sending.
        RouteEventRecorder.record(db, "R1", "CALL", comment = "rang", task = "T1")
        // Only the task upload is refused; every other action is accepted.
        answerUploads("mobiletaskupdate")

        // The round is expected to report true even though one of its uploads was refused.
        assertTrue(SyncManager(TestSupport.context).syncStart())

        field(posts.getValue("mobilelineupdate"), "taskid", "T1")
        field(posts.getValue("mobilelineupdate"), "scanned", "1")
        field(posts.getValue("mobiletaskupdate"), "status", "F")
        field(posts.getValue("mobiletaskupdate"), "comments", "closed")
        field(posts.getValue("mobilerouteupdate"), "startsurvey", "Tyres ok")
        field(posts.getValue("mobilerouteeventupdate"), "type", "CALL")
        field(posts.getValue("mobilerouteeventupdate"), "task", "T1")
        field(posts.getValue("mobileuserupdate"), "codenumber", "7")
        // Only accepted uploads are expected to clear the dirty flag on their rows.
        assertEquals(0, db.lineDao().countDirtyLines())
        assertEquals(0, db.routeDao().countDirtyRoutes())
        assertEquals(0, db.routeEventDao().countDirtyRouteEvents())
        assertEquals(0, db.userDao().countDirtyUsers())
        // The refused task stays queued for the next round.
        assertEquals(listOf("T1"), db.taskDao().getDirtyTasks().map { it.id })
    }

    @Test
    fun photosGoOutAndKeepTheirCount() = runBlocking {
        val db = freshDatabase()
        // The row carries a picture count of 2 with dirty2 set. The files below are written under
        // filesDir/Pictures, named after the task with a running number, to match that count.
        db.taskDao().insertTask(task("T1", status = "S", dirty = true).copy(pictures = "2", dirty2 = true))
        val pictures = java.io.File(TestSupport.context.filesDir, "Pictures").apply { mkdirs() }
        for (n in 1..2) java.io.File(pictures, "Task_T1_00$n.jpg").writeBytes(byteArrayOf(1, 2, 3))
        answerUploads()
        val sync = SyncManager(TestSupport.context)
        assertTrue(sync.syncStart())
        // After the round, pictures2 is expected to equal pictures and dirty2 to be cleared, so
        // the count sent is kept next to the total.
        val sent = db.taskDao().getTaskById("T1")!!
        assertEquals("2", sent.pictures)
        assertEquals("2", sent.pictures2)
        assertFalse(sent.dirty2)
    }

    @Test
    fun noNetworkNoRound() = runBlocking {
        freshDatabase()
        // Undoes online() in every form the app might query: active network info, default network
        // and capabilities.
        val cm = TestSupport.context.getSystemService(android.net.ConnectivityManager::class.java)
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null)
        org.robolectric.Shadows.shadowOf(cm).setDefaultNetworkActive(false)
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        // Without a network the round is expected to return false before any request reaches the
        // server.
        assertFalse(SyncManager(TestSupport.context).syncStart())
        assertEquals(0, server.requestCount)
    }
}
