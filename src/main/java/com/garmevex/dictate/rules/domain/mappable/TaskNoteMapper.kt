/*
 * Maps JSON from an okio BufferedSource into TaskNote models, as a list from an array or as one
 * note from a single object; array elements that are not objects are dropped.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.model.TaskNoteUser
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import okio.BufferedSource
import java.io.IOException

@Throws(IOException::class)
fun mapListTaskNotes(bufferedSource: BufferedSource): List<TaskNote> {
    if (bufferedSource.exhausted()) {
        return emptyList()
    }

    val json = parse(bufferedSource)

    return ((json as? JsonArray<*>) ?: return emptyList())
        .mapNotNull { (it as? JsonObject)?.let(::mapTaskNoteJsonObject) }
}

/**
 * Unlike mapListTaskNotes, there is no exhaustion check, so an empty stream still reaches parse.
 */
fun mapTaskNote(bufferedSource: BufferedSource): TaskNote? {
    val json = parse(bufferedSource)
    return (json as? JsonObject)?.let(::mapTaskNoteJsonObject)
}

/**
 * The id of the note, and of its user when present, is required: the !! throws
 * NullPointerException if it is missing.
 */
private fun mapTaskNoteJsonObject(obj: JsonObject): TaskNote =
    TaskNote(
        id = obj.int("id")!!,
        content = obj.string("text").orEmpty(),
        user = obj.obj("user")?.let {
            TaskNoteUser(
                id = it.int("id")!!,
                name = it.obj("profile")?.string("name").orEmpty()
            )
        },
        createdAt = obj.date("created_at"),
    )
