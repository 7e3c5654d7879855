/*
 * Reads a JSON body from an okio BufferedSource into Task models, either as a bare array or as an
 * object with "rows" and "count". Both entry points skip parse on an empty stream. They send each
 * element that is a JSON object through the private mapper and drop any other element.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.Task
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import okio.BufferedSource
import java.io.IOException

@Throws(IOException::class)
fun mapListTask(bufferedSource: BufferedSource): List<Task> {
    if (bufferedSource.exhausted()) {
        return emptyList()
    }

    val json = parse(bufferedSource)

    // The return inside the elvis leaves the function, so a top-level object or scalar gives an
    // empty list.
    return ((json as? JsonArray<*>) ?: return emptyList())
        .mapNotNull { (it as? JsonObject)?.let(::mapTaskNoteJsonObject) }
}

@Throws(IOException::class)
fun mapListTaskHistory(bufferedSource: BufferedSource): TaskHistoryResult? {
    if (bufferedSource.exhausted()) {
        return TaskHistoryResult(emptyList(), 0)
    }

    val json = parse(bufferedSource)
    // An empty body gives an empty result with count 0, but JSON that is not an object gives null.
    val obj = json as? JsonObject ?: return null

    val rows = obj.array<Any?>("rows")?.mapNotNull { (it as? JsonObject)?.let(::mapTaskNoteJsonObject) }
        ?: emptyList()
    // count is taken as sent, not from rows.size, so it can differ from the number of rows mapped.
    val count = obj.int("count") ?: 0

    return TaskHistoryResult(rows, count)
}

/**
 * A missing id becomes -1, and that same -1 is passed to the audio, audio-meta and transcription
 * mappers.
 */
private fun mapTaskNoteJsonObject(obj: JsonObject): Task =
    Task(
        id = obj.int("id") ?: -1,
        createdAt = obj.date("created_at"),
        updatedAt = obj.date("updated_at"),
        status = obj.string("status").orEmpty(),
        priority = obj.int("priority") ?: 0,
        approved = obj.boolean("approved") ?: false,
        // Only whether a latest comment / attachment exists is kept.
        hasNotes = obj.obj("latestComment")?.string("text")?.isNotEmpty() ?: false,
        hasAttachments = obj.obj("latestAttachment")?.string("name")?.isNotEmpty() ?: false,
        documentPrinted = obj.boolean("printed") ?: false,
        audio = mapAudio(obj.int("id") ?: -1, obj.obj("audio_url")),
        audioMeta = mapAudioMeta(obj.int("id") ?: -1, obj.obj("audio_meta")),
        latestTranscription = mapLatestTranscription(obj.int("id") ?: -1, obj.obj("latestTranscription")),
    )
