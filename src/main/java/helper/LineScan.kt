package helper

import databaseHelper.linesManagement.LineEntity

/**
 * Rules for which task line a scanned/typed code counts against.
 *
 * Several lines may match the same code. Prefer a matching line that still HAS
 * room (scanned+1 <= quantity), searching highest line numbers first.
 */
object LineScan {

    /** A task line still has room when one more scan would not exceed its quantity. */
    fun hasRoom(line: LineEntity): Boolean {
        // Null or non-numeric counts are taken as 0, so a line without a valid quantity never has
        // room.
        val scanned = line.scanned?.toIntOrNull() ?: 0
        val quantity = line.quantity?.toIntOrNull() ?: 0
        // With scanned 2 and quantity 3 the line has room, but with 3 of 3 it does not.
        return scanned + 1 <= quantity
    }

    /**
     * From [matches] (already filtered to a code), the line to count the scan
     * against: the highest line number with room, or null when every match is at
     * its quantity.
     */
    fun lineToCount(matches: List<LineEntity>): LineEntity? =
        matches.sortedByDescending { it.line?.toIntOrNull() ?: 0 }.firstOrNull { hasRoom(it) }
}
