/*
 * Sticky section header row of view type 1; its position is passed to the Section base.
 */
package app.settings.item

import com.garmevex.dictate.rules.domain.model.Section
import com.brandongogetap.stickyheaders.exposed.StickyHeader

class SectionHeaderSettingItem(position: Int, val title: String) : Section(position), StickyHeader, SettingsRow {
    override fun viewType(): Int = 1
}
