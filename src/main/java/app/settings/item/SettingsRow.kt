package app.settings.item

/**
 * A row of the settings list; viewType picks the row's layout in SettingsAdapter (1, 2, 4, 8, 16).
 */
interface SettingsRow {
    fun viewType(): Int
}
