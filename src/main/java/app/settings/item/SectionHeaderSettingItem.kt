package app.settings.item

import com.garmevex.dictate.rules.domain.model.Section

/**
 * viewType 1 follows the SettingsRow scheme, separate from SettingItem.type values.
 */
class SectionHeaderSettingItem(position: Int, val title: String) : Section(position), r1.a_2, SettingsRow {
    override fun viewType(): Int = 1
}
