package databaseHelper.linesManagement

import android.content.Context

import androidx.room.withTransaction

import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference

import databaseHelper.AppDatabase

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Writes `line` rows under a single lock.
 *
 * The dedupe runs ONCE per database (a marker keyed by database), in the same write
 * transaction as the upsert.
 */
object LineStore {

    private val writeLock = Mutex()

    suspend fun upsert(context: Context, db: AppDatabase, incoming: List<LineEntity>): List<LineEntity> {
        // Keyed by the current database setting, so each database gets its own one-time dedupe.
        val marker = "${AppPreference.KEY_LINES_DEDUPED_V2}@${AppConstants.settingDatabase}"
        val firstRun = AppPreference.getStringPreference(context, marker) != "1"

        val cancelled = writeLock.withLock {
            db.withTransaction {
                // Dedupe and upsert commit or roll back together.
                if (firstRun) db.lineDao().dedupeLines()
                db.lineDao().upsertSyncedLines(incoming)
            }
        }
        // Set only after the transaction commits, so a failed write leaves it unset and the next
        // call dedupes again.
        if (firstRun) AppPreference.setStringPreference(context, marker, "1")
        return cancelled
    }

    /** Runs the dedupe now, under the write lock and in a transaction. */
    suspend fun dedupeNow(db: AppDatabase): Int = writeLock.withLock {
        db.withTransaction { db.lineDao().dedupeLines() }
    }
}
