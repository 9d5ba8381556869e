package databaseHelper.settingsManagement

/**
 * Maps to the 'settings' object inside the root
 */
data class SettingsWrapper(
    val status: StatusResponse,
    val table: List<SettingEntity>
)
