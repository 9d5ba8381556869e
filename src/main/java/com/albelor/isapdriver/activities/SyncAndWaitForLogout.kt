package com.albelor.isapdriver.activities

import databaseHelper.syncManagement.SyncManager

/** Sync before logging out; returns the result reported by the sync manager. */
internal suspend fun syncAndWaitForLogout(syncManager: SyncManager): Boolean =
    syncManager.syncAndWait()
