/*
 * Runs SyncManager.syncStart from two coroutines in one scope: a loop that syncs and then waits
 * intervalMs, and a collector that syncs once per SyncNotifications.triggerSync emission. stop
 * cancels both jobs and clears their handles, so a later start launches them again. Any Throwable
 * from syncStart is logged and swallowed, so a failing sync does not end either coroutine.
 */
package databaseHelper.syncManagement

import com.example.isapscanner.utils.AppConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Schedules periodic sync cycles and reacts to manual sync triggers
 * from [SyncNotifications].
 */
class SyncScheduler(
    private val manager: SyncManager,
    private val intervalMs: Long = DEFAULT_INTERVAL_MS,
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {
    private var timerJob: Job? = null
    private var manualJob: Job? = null

    companion object {
        private const val TAG = "SyncScheduler"
        const val DEFAULT_INTERVAL_MS = 25_000L
    }

    fun start() {
        // This checks only the timer, so a repeat call while it runs returns before a second
        // collector is launched.
        if (timerJob?.isActive == true) return
        timerJob = scope.launch {
            while (isActive) {
                try {
                    manager.syncStart()
                } catch (t: Throwable) {
                    AppConstants.logE(TAG, "syncStart crashed: ${t.message}")
                }
                // The wait begins only after syncStart returns, so consecutive starts are spaced
                // by intervalMs plus that call's duration.
                delay(intervalMs)
            }
        }
        // Also listen for manual triggers
        manualJob = scope.launch {
            SyncNotifications.triggerSync.collect {
                try {
                    manager.syncStart()
                } catch (e: Throwable) {
                    AppConstants.logE(TAG, "manual syncStart crashed: ${e.message}")
                }
            }
        }
    }

    fun stop() {
        timerJob?.cancel()
        timerJob = null
        manualJob?.cancel()
        manualJob = null
    }
}
