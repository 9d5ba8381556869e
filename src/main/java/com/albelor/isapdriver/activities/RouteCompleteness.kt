/*
 * Asks the downloader for a gap on the current route, then branches: no gap opens the start survey
 * at once, while a gap shows a dialog whose buttons lead either to a forced re-sync or to the same
 * start survey.
 */
package com.albelor.isapdriver.activities

import androidx.appcompat.app.AlertDialog

import databaseHelper.syncManagement.DataDownloader

/** Before starting a route, check that every expected task downloaded. If some are missing,
 *  offers a re-sync or starting anyway. */
internal suspend fun checkRouteCompleteness(activity: TasksListActivity) {
        // When objRoute or its id is null, check is never called and gap stays null.
        val gap = TasksListActivity.objRoute?.id?.let { DataDownloader(activity).check(it) }
        // A null gap therefore also covers having no route loaded, which still starts the survey.
        if (gap == null) {
            activity.openSurvey(SurveyActivity.MODE_START)
        } else {
            // The dialog text takes downloaded, expected and missing straight from the gap.
            AlertDialog.Builder(activity)
                .setTitle("Missing tasks")
                .setMessage(
                    "Only ${gap.downloaded} of ${gap.expected} tasks for this route have " +
                            "downloaded, so ${gap.missing} stop(s) would be missing from your list."
                )
                .setPositiveButton("Re-sync now") { _, _ -> activity.performForceResync() }
                .setNegativeButton("Start anyway") { _, _ -> activity.openSurvey(SurveyActivity.MODE_START) }
                .show()
        }
    }
