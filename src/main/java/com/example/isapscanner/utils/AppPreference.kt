/*
 * Stores app strings and sync cursors in one private SharedPreferences file. Plain getters and
 * setters use the key as given, while sync cursors are keyed per active database through
 * SyncCursorKeys, so each database keeps its own cursor.
 */
package com.example.isapscanner.utils

import android.content.Context
import androidx.core.content.edit
import helper.SyncCursorKeys

object AppPreference {

    private const val PREF_NAME = "app_prefs"
    var deviceId = "device_name"
    var isLogin = "isLogin"
    var isSettingsCompleted = "isSettingsComplited"
    var settingUrl = "setting_url"
    var settingDatabase= "setting_database"
    var settingPhoneNumber= "setting_phone_numbe"
    var isDefaultServer= "true"
    var username = "username"

    const val KEY_LINES_DEDUPED_V2 = "linesDedupedV2"

    const val KEY_LAST_SEND_AT = "last_send_at"
    const val KEY_LAST_SEND_OK = "last_send_ok"

    const val KEY_LAST_SEND_NOTE = "last_send_note"

    var autoSyncEnabled = "auto_sync_enabled"
    var autoSyncIntervalSeconds = "auto_sync_interval_seconds"

    fun getStringPreference(context: Context, preferenceKEY: String): String {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // A missing key returns an empty string, and the elvis also maps a null result to an empty
        // string.
        return prefs.getString(preferenceKEY, "")?:""
    }

    fun setStringPreference(context: Context, preferenceKEY: String, preferenceVALUE:String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit { putString(preferenceKEY, preferenceVALUE) }
    }

    // --- Per-database sync cursors ---
    // Cursors are stored under a key scoped to the active database. The first
    // read of a (baseKey, active database) pair reuses the legacy global cursor,
    // promotes it to the scoped key and removes the old key.

    fun getSyncCursor(context: Context, baseKey: String): String {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val scopedKey = SyncCursorKeys.scoped(baseKey, AppConstants.activeDatabase())
        // A stored scoped value is returned as is, even when it is empty.
        prefs.getString(scopedKey, null)?.let { return it }

        // If neither the scoped nor the legacy key exists, nothing is written and the result is an
        // empty string.
        val legacy = prefs.getString(baseKey, null) ?: return ""
        // Because the legacy key is removed here, only the first database read after the move
        // inherits the old cursor, and other databases then start from an empty string.
        prefs.edit { putString(scopedKey, legacy).remove(baseKey) }
        return legacy
    }

    fun setSyncCursor(context: Context, baseKey: String, value: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Removing the legacy key here stops a later read for another database from inheriting it.
        prefs.edit {
            putString(SyncCursorKeys.scoped(baseKey, AppConstants.activeDatabase()), value)
                .remove(baseKey)
        }
    }

    const val KEY_LAST_SYNC_USERS = "lastSyncUsers"
    const val KEY_LAST_SYNC_SETTINGS = "lastSyncSettings"
    const val KEY_LAST_SYNC_TASKS = "lastSyncTasks"
    const val KEY_LAST_SYNC_LINES = "lastSyncLines"

    const val KEY_LAST_SYNC_ROUTES = "lastSyncRoutes"
}
