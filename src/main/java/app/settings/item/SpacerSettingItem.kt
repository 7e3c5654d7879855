/*
 * Setting item with no data; its only content is the type code 3.
 */
package app.settings.item

class SpacerSettingItem : SettingItem {
    override val type: Int
        get() = 3
}
