/*
 * Settings row of view type 8 with a title, a description and a sameColorEnabled flag; the last
 * two are optional when constructing.
 */
package app.settings.item

class TwoLineSettingItem(
    private val position: Int,
    val title: String,
    val description: String = "",
    val sameColorEnabled: Boolean = false
) : SettingsRow {
    override fun viewType(): Int = 8

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TwoLineSettingItem) return false

        if (position != other.position) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (sameColorEnabled != other.sameColorEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash starts from position, then for each later field multiplies by 31 and adds that
        // field's hash. For example, position 2 becomes 62 plus the title's hash after the next
        // step.
        var result = position
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (if (sameColorEnabled) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SettingTwoLine(position=$position, title=$title, description=$description, sameColorEnabled=$sameColorEnabled)"
    }
}
