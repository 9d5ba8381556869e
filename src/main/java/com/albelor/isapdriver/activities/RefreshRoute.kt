package com.albelor.isapdriver.activities

import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference

import databaseHelper.syncManagement.DataDownloader

/** Per-route refresh from the server; shows a toast when it fails or when nothing changed. */
internal suspend fun refreshRoute(activity: TasksListActivity, routeId: String) {
        // If no route is loaded or its driver is null, the stored username is used instead.
        val driver = TasksListActivity.objRoute?.driver
            ?: AppPreference.getStringPreference(activity, AppPreference.username)
        val result = DataDownloader(activity).refresh(routeId, driver, full = false)
        // The spinner stops before either outcome, so it never keeps spinning after a failure.
        activity.swipeRefresh.isRefreshing = false
        if (!result.ok) {
            // A generic message is used when the failure carries none.
            AppConstants.toastMessage(activity, result.message ?: "Could not refresh")
        } else {
            activity.applyRefreshResult(result)
            // Nothing changed → reassure the driver.
            if (!result.hasChanges) AppConstants.toastMessage(activity, "Everything is up to date")
        }
    }
