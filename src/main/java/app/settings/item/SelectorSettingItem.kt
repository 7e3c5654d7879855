/*
 * Settings row of view type 2 with a title, a nullable value and a nullable emptyValue; equals
 * compares all four fields, including position.
 */
package app.settings.item

class SelectorSettingItem(
    private val position: Int,
    val title: String,
    val value: String?,
    val emptyValue: String?
) : SettingsRow {
    override fun viewType(): Int = 2

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectorSettingItem) return false

        if (position != other.position) return false
        if (title != other.title) return false
        if (value != other.value) return false
        if (emptyValue != other.emptyValue) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position
        result = 31 * result + title.hashCode()
        // A null value or emptyValue adds 0 to the hash, while equals still tells null apart from
        // any string.
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (emptyValue?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SettingSelector(position=$position, title=$title, value=$value, empty=$emptyValue)"
    }
}
