/*
 * Reads a JSON body into a TaskAction made of three task-id arrays (reset, delete, backup) and an
 * array of transcoded-task statuses. Any missing array becomes an empty array.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.event.TaskAction
import com.garmevex.dictate.rules.domain.model.event.TaskTranscoded
import okio.BufferedSource

/**
 * A missing key gives an empty array instead of null.
 */
private fun JsonObject.findListOrEmpty(key: String): Array<Int> =
  array<Int>(key)?.toTypedArray() ?: emptyArray()

/**
 * A parse result that is not an object yields null; otherwise the private overload builds the
 * TaskAction.
 */
fun mapTaskAction(bufferedSource: BufferedSource): TaskAction? =
  (parse(bufferedSource) as? JsonObject)?.let(::mapTaskAction)

private fun JsonObject.mapTasksTranscoded(key: String): Array<TaskTranscoded> =
  array<Any?>(key)
    ?.map {
      // The cast is unconditional, so a non-object element makes the whole mapping throw; a
      // missing taskId becomes 0 and a missing status becomes an empty string.
      val item = it as JsonObject
      TaskTranscoded(item.int("taskId") ?: 0, item.string("status") ?: "")
    }?.toTypedArray()
    ?: emptyArray()

private fun mapTaskAction(jsonObject: JsonObject): TaskAction =
  TaskAction(jsonObject.findListOrEmpty("tasksToReset"),
    jsonObject.findListOrEmpty("tasksToDelete"),
    jsonObject.findListOrEmpty("tasksToBackup"),
    jsonObject.mapTasksTranscoded("tasksTranscoded"))
