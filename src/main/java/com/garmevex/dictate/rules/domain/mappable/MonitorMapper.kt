/*
 * Converts an org.json JSONObject into a Monitor of userId and type. Any other input gives null,
 * and getInt throws if either key is missing.
 */
package com.garmevex.dictate.rules.domain.mappable

import org.json.JSONObject

fun parseMonitorRequest(any: Any): Monitor? {
    val jsonObject = any as? JSONObject ?: return null
    return Monitor(
        jsonObject.getInt("userId"),
        jsonObject.getInt("type")
    )
}
