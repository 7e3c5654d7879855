/*
 * Turns an error response string into an ErrorMessage that stores the given requestId as its
 * httpCode. A root that is not an object gives null.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.beust.klaxon.JsonObject

fun mapErrorMessage(requestId: Int, string: String): ErrorMessage? {
   return (string.parse() as? JsonObject)?.let {
        mapErrorMessage(requestId, it)
    }
}

private fun mapErrorMessage(requestId: Int, jsonObject: JsonObject?): ErrorMessage? {

    val code = jsonObject?.int("code") ?: 0
    // The text comes from message, else msg, else type, whichever is present first; if none is
    // present it is empty. A missing code becomes 0.
    val message = jsonObject?.string("message") ?:
                  jsonObject?.string("msg") ?:
                  jsonObject?.string("type") ?: ""
    val errorMessage = ErrorMessage(
        code = code,
        httpCode = requestId,
        message = message
    )
    return errorMessage
}
