package com.albelor.isapdriver

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import com.example.isapscanner.utils.AppConstants
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.routesManagement.RouteEntity
import databaseHelper.tasksManagement.TaskEntity
import databaseHelper.userManagement.UserEntity
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the tests share: a fresh database per test, a network, and rows shaped like the server's. */
object TestSupport {

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Points the app at a database file of its own, so no test sees another's rows. */
    fun freshDatabase(): AppDatabase {
        AppConstants.settingDatabase = "test" + System.nanoTime()
        return AppDatabase.getDatabase(context)
    }

    /** Gives the device a Wi-Fi network, which the app checks before it talks to the server. */
    fun online() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Starts a local HTTP server and makes it the app's server URL. */
    fun server(): MockWebServer {
        val server = MockWebServer()
        server.start()
        AppConstants.baseURL = server.url("/imsg/").toString()
        AppConstants.settingPhoneNumber = "555"
        AppConstants.deviceId = "dev1"
        return server
    }

    /** Runs the main looper, letting background work finish, until [done] holds (or fails after 10 s). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Lets pending work on the main looper and in the background run for a moment. */
    fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The texts shown inside [view], in order. */
    fun texts(view: android.view.View): List<String> = when (view) {
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is android.widget.TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The views of type [type] inside [view]. */
    fun <T : android.view.View> all(view: android.view.View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view))
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Taps item [index] of the list dialog shown last. */
    fun pick(index: Int) {
        val list = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    }

    /** The message of the dialog shown last. */
    fun dialogMessage(): String? = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        ?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    fun task(id: String, route: String = "R1", status: String? = "O", dirty: Boolean = false) = TaskEntity(
        id = id, created = null, updated = null, updated2 = null, due = null, timeslot = null, started = null,
        closed = null, status = status, subject = null, text = null, data = null, kind = null, todo = null,
        take = null, done = null, sequence = "1", comments = null, reason = null, taken = null,
        address1 = null, address2 = null, timecount = null, timestarted = null, tracker = null, docnum = "D$id",
        route = route, direction = null, numberplate = null, company = "Acme", person = null, phone = null,
        mobile = null, city = null, zipcode = null, county = null, country = null, pictures = "0",
        remarks = null, signature = null, lines = null, extralines = null, additionaltime = null, type = "D",
        flag = null, email = null, signaturetime = null, locked = null, archived = null, latlng = null,
        stoptype = null, stopextratime = null, value = null, freight = null, charges = null, user = null,
        servicelevel = null, dirty = dirty, eta = null, orderfield = "1", pictures2 = "0", time = null
    )

    fun line(task: String, line: String, code: String, quantity: String = "1", scanned: String = "0", dirty: Boolean = false) =
        LineEntity(
            task = task, line = line, updated = null, updated2 = null, status = null, code = code,
            barcode = "B$code", name = "Item $code", type = null, quantity = quantity, scanned = scanned,
            volume = null, plannedtime = null, time = null, manualscanreason = null, archived = null,
            extra = null, scantype = null, dirty = dirty
        )

    fun route(id: String, driver: String = "Ann", status: String? = null, dirty: Boolean = false) = RouteEntity(
        id = id, direction = "North", numberplate = "AB12", device = null, driver = driver, driver2 = null,
        status = status, status2 = null, statusclock = null, updated = null, updated2 = null, start = null,
        stop = null, pin = null, pin2 = null, startsurvey = null, stopsurvey = null, mileage = null,
        tasks = "2", archived = null, dirty = dirty
    )

    fun user(id: String, name: String, password: String = "pw", dirty: Boolean = false) = UserEntity(
        id = id, code = id, name = name, phoneno = null, address = null, description = null,
        codenumber = "10", password = password, dirty = dirty, updated = null, updated2 = null,
        status = null, userstatus = null
    )
}
