package app.settings.item

/**
 * viewType 8. subtitle defaults to "" and showArrow to false; both take part in
 * equality.
 */
class TwoLineSettingItem(
    private val itemId: Int,
    val title: String,
    val subtitle: String = "",
    val showArrow: Boolean = false
) : SettingsRow {
    override fun viewType(): Int = 8

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TwoLineSettingItem) return false

        if (itemId != other.itemId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (showArrow != other.showArrow) return false

        return true
    }

    /**
     * Example: itemId 0, empty subtitle, showArrow false gives 961 times
     * title.hashCode().
     */
    override fun hashCode(): Int {
        var result = itemId
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + (if (showArrow) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SettingTwoLine(itemId=$itemId, title=$title, subtitle=$subtitle, showArrow=$showArrow)"
    }
}
