/*
 * Reads the default group id and default template id from JSON into DefaultSettings, using -1 for
 * each id that is missing.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.beust.klaxon.JsonObject

fun mapDefaultSettings(string: String): DefaultSettings {
    // A root that is not an object falls back to the no-argument DefaultSettings.
    return (string.parse() as? JsonObject)?.let {
        mapDefaultSettingsJsonObject(it)
    } ?: DefaultSettings()
}

fun mapDefaultSettingsJsonObject(jsonObject: JsonObject?): DefaultSettings {
    // The JSON key default_template_id feeds defaultDocumentTypeId.
    return DefaultSettings(
          defaultGroupId = jsonObject?.int("default_group_id") ?: -1,
          defaultDocumentTypeId = jsonObject?.int("default_template_id") ?: -1
    )
}
