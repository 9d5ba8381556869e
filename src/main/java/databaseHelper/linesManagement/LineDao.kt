/*
 * Reads and writes rows of the lines table and uses a dirty flag to track which rows still need
 * uploading. Local edits such as scan counts, resets, manual reasons and markLineAsDirty set dirty
 * to 1. getDirtyLines and getDirtyLinesForRoute collect those rows for sending, and markLineAsSent
 * clears the flag by task and line number. upsertSyncedLines merges server data without
 * overwriting dirty rows, and dedupeLines removes copies that share a task and line number.
 */
package databaseHelper.linesManagement

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface LineDao {

    /**
     * REPLACE deletes any row that conflicts on a unique key and writes the new one, so every
     * column, dirty included, comes from the argument.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLine(line: LineEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllLines(lines: List<LineEntity>)

    @Delete
    suspend fun deleteLine(line: LineEntity)

    /**
     * Matched by primary key. If no row has that id, nothing is written.
     */
    @Update
    suspend fun updateLine(line: LineEntity)

    // return-code lines carry a negative line number
    @Query("SELECT COUNT(*) FROM lines WHERE task = :taskId AND CAST(line AS INTEGER) < 0")
    suspend fun countExtraLines(taskId: String): Int

    @Query("SELECT * FROM lines WHERE id = :lineId")
    suspend fun getLineById(lineId: String): LineEntity?

    @Query("SELECT * FROM lines WHERE task = :id ORDER BY CAST(line AS INTEGER) DESC, id ASC")
    suspend fun getLinesByTask(id: String?): List<LineEntity>

    @Query("SELECT * FROM lines")
    suspend fun getAllLines(): List<LineEntity>

    @Query("SELECT * FROM lines WHERE barcode = :barcode COLLATE NOCASE AND task = :taskId")
    suspend fun getLinesByBarcode(barcode: String?, taskId: String?): List<LineEntity>

    /**
     * A null type is kept through the IS NULL test, since NULL <> 'TEXT' is never true. A type of
     * " text " is excluded after TRIM and UPPER.
     */
    @Query("SELECT * FROM lines WHERE task = :taskId AND (code = :code COLLATE NOCASE OR barcode = :code COLLATE NOCASE) AND (type IS NULL OR UPPER(TRIM(type)) <> 'TEXT')")
    suspend fun getLinesByCodeOrBarcode(taskId: String?, code: String?): List<LineEntity>

    /**
     * LIMIT 1 returns a single row even when copies exist, and those copies are what dedupeLines
     * removes.
     */
    @Query("SELECT * FROM lines WHERE task = :task AND line = :negatedLine LIMIT 1")
    suspend fun getExtraLineForTaskAndLine(task: String?, negatedLine: String?): LineEntity?

    @Query("SELECT DISTINCT task FROM lines WHERE dirty = 1 AND task IS NOT NULL")
    suspend fun getTaskIdsWithDirtyLines(): List<String>

    @Query("SELECT * FROM lines WHERE dirty = 1 ORDER BY task ASC, line ASC")
    suspend fun getDirtyLines(): List<LineEntity>

    @Query("SELECT lines.* FROM lines INNER JOIN tasks ON tasks.id = lines.task WHERE lines.dirty = 1 AND tasks.route = :routeId ORDER BY lines.task ASC, lines.line ASC")
    suspend fun getDirtyLinesForRoute(routeId: String): List<LineEntity>

    @Query("SELECT COUNT(*) FROM lines WHERE dirty = 1")
    suspend fun countDirtyLines(): Int

    @Query("DELETE FROM lines")
    suspend fun deleteAllLines()

    /**
     * Setting dirty queues the row for upload. manualscanreason is left as it is.
     */
    @Query("UPDATE lines SET scanned = :scanned, scantype = :scantype, dirty = 1 WHERE id = :lineId")
    suspend fun updateScannedQty(lineId: String, scanned: String?, scantype: String?)

    @Query("UPDATE lines SET scanned = '0', scantype = null, manualscanreason = null, dirty = 1 WHERE id = :lineId")
    suspend fun resetScannedQty(lineId: String)

    @Query("UPDATE lines SET manualscanreason = :reason, dirty = 1 WHERE id = :lineId")
    suspend fun setManualScanReason(lineId: String, reason: String)

    /**
     * Keyed by task and line number, not by id, so every copy that shares them is cleared.
     */
    @Query("UPDATE lines SET dirty = 0 WHERE task = :taskId AND line = :line")
    suspend fun markLineAsSent(taskId: String, line: String)

    @Query("UPDATE lines SET dirty = 1 WHERE task = :taskId AND line = :line")
    suspend fun markLineAsDirty(taskId: String, line: String)

    /**
     * Removes the extra copies of a line (same task and line number), keeping an unsent copy
     * before a sent one and the oldest among equals; returns how many rows went.
     */
    @Query("DELETE FROM lines WHERE EXISTS (SELECT 1 FROM lines AS k WHERE k.task IS lines.task AND k.line IS lines.line AND (k.dirty > lines.dirty OR (k.dirty = lines.dirty AND k.id < lines.id)))")
    suspend fun dedupeLines(): Int

    /** How many rows [dedupeLines] would remove now. */
    @Query("SELECT COUNT(*) FROM lines WHERE EXISTS (SELECT 1 FROM lines AS k WHERE k.task IS lines.task AND k.line IS lines.line AND (k.dirty > lines.dirty OR (k.dirty = lines.dirty AND k.id < lines.id)))")
    suspend fun countDuplicateLines(): Int

    /**
     * Writes the synced lines, matched to the stored ones by task and line number; a stored line
     * with unsent changes keeps them. Returns the lines the server newly cancels (status X).
     */
    @Transaction
    suspend fun upsertSyncedLines(incoming: List<LineEntity>): List<LineEntity> {
        val cancelled = mutableListOf<LineEntity>()
        for (line in incoming) {
            // The stored copy is found by the incoming line number. An incoming line with a null
            // task or line matches nothing, because = with NULL is never true, so it is inserted
            // as a new row.
            val local = getExtraLineForTaskAndLine(line.task, line.line)
            if (local == null) {
                // id 0 keeps the server id from replacing an unrelated local row that has the same
                // key. dirty is false because the row now matches the server.
                insertLine(line.copy(id = 0, dirty = false))
                continue
            }
            // A line with unsent edits is left alone and is not reported as cancelled.
            if (local.dirty) continue
            // Only a change to X counts: local A with incoming X is added, but local X with
            // incoming X is not.
            if (line.status == "X" && local.status != "X") cancelled.add(line)
            // Takes the local id, so the stored row is overwritten in place.
            updateLine(line.copy(id = local.id, dirty = false))
        }
        return cancelled
    }
}
