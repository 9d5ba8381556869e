/*
 * Room queries over the settings table, keyed by code, where dotted code groups are selected by
 * prefix queries. Inserts replace on conflict, so writing an existing code overwrites its row, and
 * deleteNotInCodes removes every row whose code is outside a given list.
 */
package databaseHelper.settingsManagement

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SettingsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSetting(settingEntity: SettingEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllSettings(settings: List<SettingEntity>)

    @Query("DELETE FROM settings WHERE code = :code")
    suspend fun deleteSettingByCode(code: String)

    @Query("SELECT * FROM settings ORDER BY code ASC")
    suspend fun getAllSettings(): List<SettingEntity>

    @Update
    suspend fun updateSetting(settingEntity: SettingEntity)

    @Delete
    suspend fun deleteSetting(settingEntity: SettingEntity)

    @Query("DELETE FROM settings")
    suspend fun deleteAllSettings()

    /**
     * Gives null when no row has this code.
     */
    @Query("SELECT * FROM settings WHERE code = :code LIMIT 1")
    suspend fun getSettingByCode(code: String): SettingEntity?

    @Query("SELECT value FROM settings WHERE code = :code LIMIT 1")
    suspend fun getValue(code: String): String?

    @Query("SELECT * FROM settings WHERE code LIKE :prefix || '%' ORDER BY code")
    suspend fun getSettingsByCodePrefix(prefix: String): List<SettingEntity>

    /**
     * Substring match on value among red_fail rows, e.g. reason "late" matches a value of "too
     * late"; percent or underscore characters in reason also act as wildcards.
     */
    @Query("""
        SELECT value 
        FROM settings 
        WHERE type = 'red_fail' 
        AND value LIKE '%' || :reason || '%'
        LIMIT 1
    """)
    suspend fun getStatusValueForReason(reason: String): String?

    @Query("""
        SELECT value FROM settings
        WHERE code LIKE :prefix || '.%'
        AND value = :value
        LIMIT 1
    """)
    /**
     * The filter requires value to equal the argument, so this returns that same string when some
     * row under prefix + "." holds it, or null otherwise, never the code.
     */
    suspend fun findReasonCode(prefix: String, value: String): String?

    @Query("""
        SELECT * FROM settings
        WHERE code LIKE :taskType || '.%'
        ORDER BY code ASC
    """)
    /**
     * Same dotted-prefix match as findReasonCode, but returns whole rows sorted by code.
     */
    suspend fun getListOfReasonsForStatus(taskType: String): List<SettingEntity>

    @Query("SELECT code FROM settings")
    suspend fun getAllCodes(): List<String>

    @Query("SELECT COUNT(*) FROM settings")
    suspend fun count(): Int

    @Query("DELETE FROM settings WHERE code NOT IN (:validCodes)")
    suspend fun deleteNotInCodes(validCodes: List<String>)

}
