/*
 * Builds a User from a JSON string or a parsed object; input that is null or not an object gives
 * null.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.User
import com.beust.klaxon.JsonObject

fun mapUser(i: Int, string: String): User? {
    val json = parse(string)
    val obj = json as? JsonObject ?: return null
    return mapUserJsonObject(i, obj)
}

fun mapUserJsonObject(i: Int, obj: JsonObject?): User? {
    obj ?: return null
    // id is set after construction, so i always wins.
    return User(obj).apply { id = i }
}
