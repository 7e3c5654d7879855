/*
 * Settings row of view type 4 for a titled switch whose enabled flag can change after
 * construction.
 */
package app.settings.item

class ToggleSettingItem(
    private val position: Int,
    val title: String,
    var enabled: Boolean
) : SettingsRow {
    override fun viewType(): Int = 4

    /**
     * Because enabled is part of equals and hashCode, toggling it changes the row's hash. A row
     * already stored in a hash-based set, or used as a map key, would then no longer be found
     * under that hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToggleSettingItem) return false

        if (position != other.position) return false
        if (title != other.title) return false
        if (enabled != other.enabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position
        result = 31 * result + title.hashCode()
        result = 31 * result + (if (enabled) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SettingToggle(position=$position, title=$title, enabled=$enabled)"
    }
}
