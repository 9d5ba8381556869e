/*
 * Keeps one Room database per active database file and exposes its DAOs. getDatabase resolves the
 * active name, maps it to a file name through DatabaseFiles, and returns the cached instance or
 * builds one under a lock. Building first renames any legacy database files to that name, then
 * opens Room with migrations from version 5 to 8.
 */
package databaseHelper

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference

import helper.DatabaseFiles

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import databaseHelper.linesManagement.LineDao
import databaseHelper.routesManagement.RouteDao
import databaseHelper.routeEventsManagement.RouteEventDao
import databaseHelper.settingsManagement.SettingsDao
import databaseHelper.tasksManagement.TaskDao
import databaseHelper.userManagement.UserDao

abstract class AppDatabase : RoomDatabase() {

    abstract fun taskDao(): TaskDao

    abstract fun userDao(): UserDao

    abstract fun routeDao(): RouteDao

    abstract fun settingDao(): SettingsDao

    abstract fun routeEventDao(): RouteEventDao

    abstract fun lineDao(): LineDao

    companion object {
        /** One open Room instance per database file name. */
        private val INSTANCES = ConcurrentHashMap<String, AppDatabase>()

        /**
         * Adds a nullable task column to route_events and deletes every event whose type is SMS or
         * CALL.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE route_events ADD COLUMN task TEXT")
                db.execSQL("DELETE FROM route_events WHERE type IN ('SMS', 'CALL')")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN loadpictures TEXT")
                db.execSQL("ALTER TABLE tasks ADD COLUMN loadpictures2 TEXT")
                // A NOT NULL column added to a table that already has rows needs a default, so
                // existing rows get 0.
                db.execSQL("ALTER TABLE tasks ADD COLUMN dirty3 INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN signaturesent INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * The unlocked read serves the common case. The recheck inside the lock stops two racing
         * threads from building two instances for the same file.
         */
        fun getDatabase(context: Context): AppDatabase {
            val app = context.applicationContext
            val fileName = DatabaseFiles.fileNameFor(activeDatabaseName(app))
            INSTANCES[fileName]?.let { return it }
            return synchronized(this) {
                INSTANCES[fileName] ?: build(app, fileName).also { INSTANCES[fileName] = it }
            }
        }

        /**
         * Returns AppConstants' active name, but first copies a non-blank saved preference into
         * the in-memory setting when that setting is blank.
         */
        private fun activeDatabaseName(context: Context): String {
            if (AppConstants.settingDatabase.isBlank()) {
                val saved = AppPreference.getStringPreference(context, AppPreference.settingDatabase)
                if (saved.isNotBlank()) AppConstants.settingDatabase = saved
            }
            return AppConstants.activeDatabase()
        }

        private fun build(context: Context, fileName: String): AppDatabase {
            // This runs before Room opens the file, because once Room has created the target it
            // exists and adoption would be skipped.
            adoptLegacyFile(context, fileName)
            return Room.databaseBuilder(context, AppDatabase::class.java, fileName)
                .addMigrations(MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                .fallbackToDestructiveMigration(true)
                .build()
        }

        /** When the target file doesn't exist yet, renames the legacy `isap_driver.db` file
         *  (main file plus WAL/SHM and journal) to the given database file name. */
        private fun adoptLegacyFile(context: Context, fileName: String) {
            val legacy = context.getDatabasePath(DatabaseFiles.LEGACY_FILE_NAME)
            val target = context.getDatabasePath(fileName)
            // This never overwrites an existing target. Once the rename succeeds the legacy file
            // is gone, so later calls do nothing.
            if (!legacy.exists() || target.exists()) return
            // The empty suffix moves the main file. The companion files follow it so that pending
            // WAL or journal data stays with the database.
            for (suffix in listOf("", "-wal", "-shm", "-journal")) {
                val from = File(legacy.path + suffix)
                if (from.exists()) from.renameTo(File(target.path + suffix))
            }
        }
    }
}
