/*
 * Wraps the settings DAO for plain insert, read, update and delete, and loads settings from the
 * remote API into the local table. syncTasks sends its parameters, logs the request URL, and on a
 * successful HTTP status inserts the returned table with replace-on-conflict. Settings already
 * stored but missing from the response stay in place. It returns true on a successful status and
 * false otherwise.
 */
package databaseHelper.settingsManagement

import android.app.Activity
import android.content.Context

import com.example.isapscanner.APISetup.API
import com.example.isapscanner.utils.AppConstants

import databaseHelper.AppDatabase

class SettingsRepository(context: Context) {

    private val settingDao = AppDatabase.getDatabase(context).settingDao()

    suspend fun addSettings(setting: SettingEntity) {
        settingDao.insertSetting(setting)
    }

    suspend fun getAllSettings(): List<SettingEntity> {
        return settingDao.getAllSettings()
    }

    suspend fun updateSettings(setting: SettingEntity) {
        settingDao.updateSetting(setting)
    }

    suspend fun deleteSetting(setting: SettingEntity) {
        settingDao.deleteSetting(setting)
    }

    suspend fun syncTasks(
        activity: Activity,
        language: String,
        action: String,
        dbname: String,
        number: String,
        deviceId: String,
        date: String
    ): Boolean {
        val database = AppDatabase.getDatabase(activity)
        val api = API.getAPI(activity)

        // Suspends on the network call; any exception it throws is not caught here and reaches the
        // caller.
        val response = api.getSettings(
            language = language,
            action = action,
            dbname = dbname,
            number = number,
            deviceid = deviceId,
            date = date
        )

        AppConstants.logD("Action=> ", response.raw().request().url().toString())

        // ========================= RESPONSE IS SUCCESSFUL =============================

        if (response.isSuccessful) {
            // A missing body, wrapper or table becomes an empty list, so nothing is written and
            // the call still returns true.
            val body = response.body()

            // Extract the settings wrapper
            val responseData: SettingsWrapper? = body?.settings

            // Now extract the list of settings from it
            val settingList = responseData?.table ?: emptyList()
            settingDao.insertAllSettings(settingList)

            return true
        }

        return false
    }


}
