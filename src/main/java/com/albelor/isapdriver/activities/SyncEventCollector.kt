/*
 * Handles sync notifications for the task list screen: shows the progress view while a sync runs,
 * hides it and reloads tasks when the sync stops, logs refresh messages and hands route refresh
 * results to the activity.
 */
package com.albelor.isapdriver.activities

import android.view.View
import com.example.isapscanner.utils.AppConstants
import databaseHelper.syncManagement.SyncNotifications
import kotlinx.coroutines.flow.FlowCollector

// Shows the sync progress, reloads the visible list when a sync stops and applies
// route refresh results.
internal class SyncEventCollector(
    private val activity: TasksListActivity,
) : FlowCollector<SyncNotifications.Event> {

    override suspend fun emit(value: SyncNotifications.Event) {
        when (value) {
            is SyncNotifications.Event.Started -> {
                activity.relativeProgress.visibility = View.VISIBLE
            }
            is SyncNotifications.Event.Stopped -> {
                activity.relativeProgress.visibility = View.GONE
                activity.updateClockWarning()
                // Reloads completed tasks when the filter switch is checked and uncompleted ones
                // otherwise, so the reloaded list matches the current filter.
                if (activity.switchFilter.isChecked) activity.loadCompletedTasks()
                else activity.loadUncompletedTasks()
            }
            is SyncNotifications.Event.Refresh -> {
                // Refresh events without a message log nothing.
                value.lastMessage?.let { AppConstants.logD("TasksListActivity", "sync: $it") }
            }
            is SyncNotifications.Event.RouteRefreshed -> {
                activity.applyRefreshResult(value.result)
            }
        }
    }
}
