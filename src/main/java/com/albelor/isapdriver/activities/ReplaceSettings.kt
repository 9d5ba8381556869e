/*
 * Makes stored settings mirror a downloaded set: every incoming row is inserted first, then stored
 * codes absent from the response are deleted.
 */
package com.albelor.isapdriver.activities

import databaseHelper.settingsManagement.SettingsWrapper

suspend fun LoginActivity.replaceSettings(settingsResponse: SettingsWrapper) {
    db.settingDao().insertAllSettings(settingsResponse.table)
    val incomingCodes = settingsResponse.table.map { it.code }.toSet()
    // An empty response table therefore deletes every stored setting.
    db.settingDao().getAllCodes()
        .filterNot { it in incomingCodes }
        .forEach { db.settingDao().deleteSettingByCode(it) }
}
