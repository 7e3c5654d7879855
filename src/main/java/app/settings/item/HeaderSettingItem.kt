/*
 * Titled setting item of type 1 that also implements StickyHeader.
 */
package app.settings.item

import com.brandongogetap.stickyheaders.exposed.StickyHeader

class HeaderSettingItem(val title: String) : SettingItem, StickyHeader {

    override val type: Int
        get() = 1
}
