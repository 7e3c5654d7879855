/*
 * Converts a task-detail JSON body into a TaskDetail and back. Field values come from the fields
 * object, while fields_info supplies the static field names and the $order list.
 * mapTaskDetailToString writes only the fields map, so static fields and order are not serialized.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.beust.klaxon.json
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.TaskDetail
import okio.BufferedSource

fun mapTaskDetail(bufferedSource: BufferedSource): TaskDetail? {
  // An empty body yields null without parsing.
  return if (bufferedSource.exhausted()) {
    null
  } else {
    (parse(bufferedSource) as? JsonObject)?.let { jsonObject ->
      val fieldsInfo = jsonObject.obj("fields_info")
      TaskDetail(
        fields = mapTaskDetailFields(jsonObject),
        staticFields = mapTaskDetailStaticFields(fieldsInfo).toMutableList(),
        order = mapTaskDetailOrder(fieldsInfo).toMutableList())
    }
  }
}

/**
 * Values that are not strings become empty strings; for example, {"age": 42} maps to age -> "".
 */
private fun mapTaskDetailFields(jsonObject: JsonObject): MutableMap<String, String> =
  jsonObject.obj("fields")?.entries
    ?.map { it.key to (it.value as? String ?: "") }
    ?.toMap()
    ?.toMutableMap()
    ?: mutableMapOf()

/**
 * The dollar sign is escaped so that the key is literally $order; a missing key gives an empty
 * list.
 */
private fun mapTaskDetailOrder(jsonObject: JsonObject?): List<String> =
  jsonObject?.array<String>("\$order")?.toList()
    ?: emptyList()

/**
 * A key counts as static only when its info object has static exactly equal to true; entries that
 * are not objects, such as the $order array, are skipped.
 */
private fun mapTaskDetailStaticFields(jsonObject: JsonObject?): List<String> =
  jsonObject?.entries?.mapNotNull { entry ->
    (entry.value as? JsonObject)?.let { headers ->
      if (headers["static"] == true) {
        entry.key
      } else {
        null
      }
    }
  }
    ?.toList()
    ?: emptyList()

fun mapTaskDetailToString(taskDetail: TaskDetail): String =
  json { obj("fields" to obj(*taskDetail.fields.entries.map { it.key to it.value }.toTypedArray())) }.toJsonString()
