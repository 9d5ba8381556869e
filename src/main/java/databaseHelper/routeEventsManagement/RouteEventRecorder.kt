package databaseHelper.routeEventsManagement

import android.util.Log
import androidx.room.withTransaction
import databaseHelper.AppDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records route-level events, inserting them through the DAO as dirty rows.
 *   - fails fast (with a log entry) on a missing route id
 *   - requires a task id for SMS/CALL events
 *   - numbers lines as last line + 1
 */
object RouteEventRecorder {

    private const val TAG = "RouteEventRecorder"
    /**
     * Dates are stored and parsed back with this pattern; changing it makes older rows fail to
     * parse, giving 0-second deltas.
     */
    const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    suspend fun record(
        db: AppDatabase,
        route: String?,
        type: String,
        comment: String? = null,
        survey: String? = null,
        mileage: String? = null,
        extratime: String? = null,
        task: String? = null
    ): Boolean {

        // ── Required field check (fail loudly in log) ──
        if (route.isNullOrBlank()) {
            Log.e(TAG, "Skipping $type route event: no current route id")
            return false
        }

        // ── Task requirement (SMS / CALL must have a task id) ──
        val taskRequired = type == "SMS" || type == "CALL"
        // Blank ids and the literal "null" or "(null)", in any case, count as missing.
        val cleanTask = task?.trim()?.takeIf { it.isNotEmpty() && !it.equals("null", true) && !it.equals("(null)", true) }

        if (taskRequired && cleanTask == null) {
            Log.e(TAG, "Skipping $type route event: task id is missing (task=$task)")
            return false
        }

        val dao = db.routeEventDao()

        // ── Line numbering and insert run inside a single transaction
        db.withTransaction {

            // 1. Get last event for this route to compute line + time delta
            val last = dao.getLastEventForRoute(route)

            // Numbering starts at 0 when there is no prior row or its line isn't numeric; line "4"
            // gives "5".
            val currentLine = (last?.line?.toIntOrNull()?.let { it + 1 } ?: 0).toString()

            val fmt = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            val now = Date()

            // START, a first event or an undated previous row records 0 seconds elapsed.
            val secondsDiff = if (type == "START" || last == null || last.date == null) {
                0L
            } else {
                // An unparseable previous date gives 0, and a negative gap from a clock change is
                // clamped to 0.
                runCatching {
                    val prev = fmt.parse(last.date!!) ?: return@runCatching 0L
                    ((now.time - prev.time) / 1000L).coerceAtLeast(0L)
                }.getOrDefault(0L)
            }

            // 2. Insert as a dirty row via DAO
            dao.insertRouteEventDirty(
                line       = currentLine,
                type       = type,
                route      = route,
                date       = fmt.format(now),
                comments   = comment,
                mileage    = mileage,
                survey     = survey,
                time       = secondsDiff.toString(),
                cost       = null,
                extratime  = extratime,
                task       = cleanTask
            )
        }
        // Only the two checks above return false.
        return true
    }
}
