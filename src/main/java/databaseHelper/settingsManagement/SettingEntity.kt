package databaseHelper.settingsManagement

/**
 * Maps to the 'table' array inside 'settings'
 */
data class SettingEntity(
    val code: String,
    val name: String? = null,
    val value: String? = null
)
