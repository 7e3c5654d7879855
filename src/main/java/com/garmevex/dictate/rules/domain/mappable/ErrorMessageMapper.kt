package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import json.l_2

fun mapErrorMessage(requestId: Int, string: String): ErrorMessage? {
   return (string.parse() as? l_2)?.let {
        mapErrorMessage(requestId, it)
    }
}

private fun mapErrorMessage(requestId: Int, jsonObject: l_2?): ErrorMessage? {

    // An absent code becomes 0.
    val code = jsonObject?.m("code") ?: 0
    // The message comes from message, then msg, then type, and is empty when none is present.
    val message = jsonObject?.q("message") ?:
                  jsonObject?.q("msg") ?:
                  jsonObject?.q("type") ?: ""
    val errorMessage = ErrorMessage(
        code = code,
        requestId = requestId,
        message = message
    )
    return errorMessage
}
