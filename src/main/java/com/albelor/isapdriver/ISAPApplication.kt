package com.albelor.isapdriver

import android.app.Application
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import databaseHelper.syncManagement.SyncManager
import databaseHelper.syncManagement.SyncScheduler

class ISAPApplication : Application() {
    @Volatile var syncManager: SyncManager? = null
        private set
    @Volatile var currentRouteId: String? = null
    private var syncScheduler: SyncScheduler? = null

    /**
     * Saved settings are loaded here, before any startSync can read them.
     */
    override fun onCreate() {
        super.onCreate()
        AppConstants.loadSavedSettings(this)
    }

    fun startSync(routeId: String?) {
        // Stop existing before replacing — never two schedulers at once
        stopSync()

        val manager = SyncManager(applicationContext)
        // Refresh is held only when the stored value is exactly "false"; unset or any other value
        // lets it run.
        manager.holdRefresh =
            AppPreference.getStringPreference(applicationContext, AppPreference.autoSyncEnabled) == "false"
        syncManager = manager
        currentRouteId = routeId

        // Use the configured interval; fall back to 25s when missing or not positive
        val intervalSeconds = AppPreference.getStringPreference(
            applicationContext, AppPreference.autoSyncIntervalSeconds
        ).toLongOrNull()?.takeIf { it > 0 } ?: 25L
        // The interval is in seconds and the scheduler takes milliseconds; for example, 25 becomes
        // 25000.
        val scheduler = SyncScheduler(manager, intervalSeconds * 1000)
        scheduler.start()
        syncScheduler = scheduler

        AppConstants.logD(TAG, "sync started for routeId=$routeId")
    }

    /** Restart sync with current settings if sync is running. */
    fun restartSyncWithCurrentSettings() {
        // Restarting only happens while sync is running, and it reuses the last route id.
        if (syncManager == null) return
        startSync(currentRouteId)
    }

    fun stopSync() {
        syncScheduler?.stop()
        syncScheduler = null
        syncManager = null
        AppConstants.logD(TAG, "sync stopped")
    }

    /** Sets the hold-refresh flag on the running sync manager, if any. */
    fun setHoldRefresh(hold: Boolean) {
        syncManager?.holdRefresh = hold
    }

    companion object {
        private const val TAG = "ISAPApplication"
    }
}
