package databaseHelper.settingsManagement

/**
 * Maps to the root JSON object ('{"settings": ...}')
 */
data class SettingsApiResponse(
    val settings: SettingsWrapper
)
