/*
 * Parses a JSON string into an OpusComplexity and falls back to the 2–5 default when the text is
 * not an object or lacks either bound.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse

@Suppress("SimpleRedundantLet")
fun parseOpusComplexity(string: String): OpusComplexity =
  parse(string)
    .let { jsonValue ->
      (jsonValue as? JsonObject)?.let { jsonObject ->
        listOfNotNull(jsonObject.int("low_end"), jsonObject.int("high_end"))
      }
    }
    ?.let {
      // listOfNotNull drops a missing bound, so size 2 means both were present; for example,
      // high_end alone gives size 1 and the default.
      if (it.size == 2) {
        OpusComplexity(it[0], it[1])
      } else {
        null
      }
    }
    ?: OpusComplexity.default
