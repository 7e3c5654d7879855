/*
 * Converts a JSON array of attachment records for one task into TaskAttachment models marked as
 * uploaded. mapListTaskAttachments returns an empty list for an empty body or for JSON that is not
 * an array. It skips entries that are not objects and hands each object to
 * mapTaskAttachmentJsonObject, which reads the file metadata from the nested file object.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import okio.BufferedSource

fun mapListTaskAttachments(bufferedSource: BufferedSource, taskId: Int): List<TaskAttachment> {
  // An empty body returns an empty list without parsing.
  return if (bufferedSource.exhausted()) {
    emptyList()
  } else {
    (parse(bufferedSource) as? JsonArray<*>)
      ?.mapNotNull { (it as? JsonObject)?.let { jsonObject -> mapTaskAttachmentJsonObject(jsonObject, taskId) } }
      ?: emptyList()
  }
}

/**
 * taskId comes from the caller, not the JSON; userId is always -1, uploadId empty, and
 * uploadStatus UPLOADED.
 * File details come from "file", the author from user.profile.name.
 */
private fun mapTaskAttachmentJsonObject(jsonObject: JsonObject, taskId: Int): TaskAttachment {
  // file may be absent; each field read from it then falls back to an empty string or false, while
  // id and both dates still come from the top level.
  val file = jsonObject.obj("file")
  // fileName takes the file's token, while originalFileName takes its name.
  return TaskAttachment(
    id = jsonObject.int("id") ?: 0,
    taskId = taskId,
    userId = -1,
    format = file?.string("format") ?: "",
    fileName = file?.string("token") ?: "",
    originalFileName = file?.string("name") ?: "",
    createdAt = jsonObject.date("created_at"),
    lastModified = jsonObject.date("lastModified"),
    ownerName = jsonObject.obj("user")?.obj("profile")?.string("name") ?: "",
    include = file?.boolean("include") ?: false,
    fileMd5 = file?.string("md5") ?: "",
    uploadStatus = TaskAttachmentUploadStatus.UPLOADED.value,
    uploadId = "")
}
