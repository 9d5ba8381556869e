package helper

/**
 * Maps a configured database name to this app's on-device database file, so each database
 * gets its own file.
 */
object DatabaseFiles {
    /** Previous single-database file name. */
    const val LEGACY_FILE_NAME = "isap_driver.db"

    /**
     * On-device SQLite file name for [database] (trimmed, lower-cased, filesystem safe);
     * an empty name maps to "default".
     */
    fun fileNameFor(database: String?): String {
        val raw = (database ?: "").trim().lowercase()
        // Each character outside a-z, 0-9, _ and - becomes _, so " Sales.DB " gives
        // "isap_driver_sales_db.db".
        val safe = raw.replace(Regex("[^a-z0-9_-]"), "_").ifEmpty { "default" }
        return "isap_driver_$safe.db"
    }
}
