/*
 * Turns a JSON string into an AppVersion that holds one ServerAppVersion per entry of
 * serverAppVersions. A root that is not an object gives null, and a missing array gives an empty
 * array.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.AppVersion
import com.garmevex.dictate.rules.domain.model.ServerAppVersion
import com.beust.klaxon.JsonObject

fun mapAppVersion(string: String): AppVersion? {
    return (string.parse() as? JsonObject)?.let {
        mapAppVersionJsonObject(it)
    }
}

private fun mapAppVersionJsonObject(jsonObject: JsonObject?): AppVersion {
    return AppVersion(jsonObject?.array<Any?>("serverAppVersions")?.map {
        // Any array element that is not an object makes this cast throw ClassCastException.
        it as JsonObject
        mapServerAppVersion(it)
    }?.toTypedArray() ?: emptyArray<ServerAppVersion>())
}
