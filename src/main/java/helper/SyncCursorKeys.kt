package helper

import java.util.Locale

// Builds the per-database form of a sync-cursor key: the base key is
// suffixed with the trimmed, lower-cased database name, so each database
// keeps its own cursor.
object SyncCursorKeys {

    fun scoped(baseKey: String, database: String?): String {
        // A null or blank database still gives its own key, baseKey followed by a bare @.
        val scope = database.orEmpty().trim().lowercase(Locale.ROOT)
        return "$baseKey@$scope"
    }
}
