/*
 * Setting item of type 2 carrying a count that defaults to -1.
 */
package app.settings.item

class CountSettingItem(val count: Int = -1) : SettingItem {
    override val type: Int
        get() = 2
}
