/*
 * Settings row of view type 16 holding a list position and a title. Both fields take part in
 * equals and hashCode, so two logout rows with the same title but different positions are not
 * equal.
 */
package app.settings.item

class LogoutSettingItem(private val position: Int, val title: String) : SettingsRow {
    override fun viewType(): Int = 16

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogoutSettingItem) return false

        if (position != other.position) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "SettingLogout(position=$position, title=$title)"
    }
}
