package app.settings.item

/**
 * Fixed type 1; carries only a title, with no position.
 */
class HeaderSettingItem(val title: String) : SettingItem, r1.a_2 {

    override val type: Int
        get() = 1
}
