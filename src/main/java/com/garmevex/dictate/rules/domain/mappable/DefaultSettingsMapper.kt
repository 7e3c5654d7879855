package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import json.l_2

/**
 * Unparseable text gives DefaultSettings() with its constructor defaults.
 */
fun mapDefaultSettings(string: String): DefaultSettings {
    return (string.parse() as? l_2)?.let {
        mapDefaultSettingsJsonObject(it)
    } ?: DefaultSettings()
}

fun mapDefaultSettingsJsonObject(jsonObject: l_2?): DefaultSettings {
    // Either id is -1 when the key is absent.
    return DefaultSettings(
          defaultGroupId = jsonObject?.m("default_group_id") ?: -1,
          defaultTemplateId = jsonObject?.m("default_template_id") ?: -1
    )
}
