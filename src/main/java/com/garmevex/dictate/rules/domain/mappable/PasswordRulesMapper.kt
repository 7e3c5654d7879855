/*
 * Turns a JSON string into PasswordRules, returning null when parsing gives nothing or a
 * non-object, and otherwise filling absent fields with defaults.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.PasswordRules

fun mapPasswordRules(string: String): PasswordRules? =
  parse(string)
    ?.let { (it as? JsonObject)?.let(::mapPasswordRulesJsonObject) }

fun mapPasswordRulesJsonObject(jsonObject: JsonObject?): PasswordRules? =
  jsonObject?.let {
    // The first argument negates activeDirectory, so a missing flag becomes true; a missing length
    // becomes 6 and missing character-class flags become false.
    PasswordRules(
      !(jsonObject.boolean("activeDirectory") ?: false),
      jsonObject.date("passwordExpirationDate"),
      jsonObject.int("passwordLength") ?: 6,
      jsonObject.boolean("passwordLowercase") ?: false,
      jsonObject.boolean("passwordUppercase") ?: false,
      jsonObject.boolean("passwordNumbers") ?: false,
      jsonObject.boolean("passwordSymbols") ?: false)
  }
