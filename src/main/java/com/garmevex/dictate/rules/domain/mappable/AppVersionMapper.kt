package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.AppVersion
import com.garmevex.dictate.rules.domain.model.ServerAppVersion
import json.l_2

/**
 * Returns null when the text does not parse to a JSON object; the array contents are not checked
 * here.
 */
fun mapAppVersion(string: String): AppVersion? {
    return (string.parse() as? l_2)?.let {
        mapAppVersionJsonObject(it)
    }
}

private fun mapAppVersionJsonObject(jsonObject: l_2?): AppVersion {
    return AppVersion(jsonObject?.a("serverAppVersions")?.map {
        // Any element that is not an object throws ClassCastException.
        it as l_2
        mapServerAppVersion(it)
    }?.toTypedArray() ?: emptyArray<ServerAppVersion>())
}
