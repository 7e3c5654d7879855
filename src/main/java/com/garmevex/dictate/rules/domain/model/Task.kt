/*
 * Task is a Realm-stored record of a dictation task's upload, playback and transcription state,
 * and it also passes between Android components as a Parcelable. writeToParcel writes the fields
 * in a fixed order and the Parcel constructor reads them back in that same order.
 * latestTranscription is never written, so a copy rebuilt from a Parcel has it set to null. reset
 * prepares the task for a fresh upload. compareTo only reports whether four tracked values match.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class Task(
    @PrimaryKey var id: Int = 0,
    var createdAt: Date? = null,
    var updatedAt: Date? = null,
    var status: String = "",
    var uploadStatus: Int = UploadStatus.NOT_READY.value,
    var priority: Int = 1,
    var approved: Boolean = false,
    var playPauseStatus: Int = PlayPauseStatus.INIT.value,
    var uploadProgress: Int = 0,
    var sendingPart: Int = 0,
    var parts: Int = 0,
    var userId: Int = -1,
    var uuid: String? = null,
    var fileName: String? = null,
    var hasNotes: Boolean = false,
    var hasAttachments: Boolean = false,
    var documentPrinted: Boolean = false,
    var audio: Audio? = Audio(),
    var audioMeta: AudioMeta? = AudioMeta(),
    var latestTranscription: LatestTranscription? = LatestTranscription(),
) : RealmObject(), Parcelable, Comparable<Task> {
    /**
     * Reads the values in exactly the order writeToParcel writes them, so a field added to one
     * must go in at the same position in the other. status is read with !!, so a null string
     * throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDate(),
        parcel.readDate(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readCompatBoolean(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readCompatBoolean(),
        parcel.readCompatBoolean(),
        parcel.readCompatBoolean(),
        parcel.readParcelable(Audio::class.java.classLoader),
        parcel.readParcelable(AudioMeta::class.java.classLoader),
        null,
    )

    /**
     * Delegates to the primary constructor, so audio and audioMeta start as new default instances.
     * Their ids are then set to the task id; for example, id 42 gives audio.id 42 and audioMeta.id
     * 42.
     */
    constructor(id: Int, createdAt: Date, status: String, uploadStatus: Int, priority: Int, userId: Int, uuid: String?, latestTranscription: LatestTranscription?) : this(
        id = id,
        createdAt = createdAt,
        updatedAt = null,
        status = status,
        uploadStatus = uploadStatus,
        priority = priority,
        userId = userId,
        uuid = uuid,
        latestTranscription = latestTranscription
    ) {
        audio?.let {
            it.id = id
        }
        audioMeta?.let {
            it.id = id
        }
    }

    /**
     * Unlike the primary defaults of priority 1 and userId -1, this sets both to 0 and sets uuid
     * to "". The CREATOR uses it when the parcel is null.
     */
    constructor(id: Int = 0, status: String = "") : this(
        id = id,
        createdAt = null,
        updatedAt = null,
        status = status,
        uploadStatus = UploadStatus.NOT_READY.value,
        priority = 0,
        userId = 0,
        uuid = "",
        latestTranscription = null
    )

    /**
     * Gives the task a new uuid and zeroes the upload counters. Every other field, including
     * status and approval, keeps its value.
     */
    fun reset(uuid: String) {
        this.uuid = uuid
        this.uploadStatus = UploadStatus.READY_TO_UPLOAD.value
        this.uploadProgress = 0
        this.sendingPart = 0
        this.parts = 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.apply {
            writeInt(id)
            writeDate(createdAt)
            writeDate(updatedAt)
            writeString(status)
            writeInt(uploadStatus)
            writeInt(priority)
            writeCompatBoolean(approved)
            writeInt(playPauseStatus)
            writeInt(uploadProgress)
            writeInt(sendingPart)
            writeInt(parts)
            writeInt(userId)
            writeString(uuid)
            writeString(fileName)
            writeCompatBoolean(hasNotes)
            writeCompatBoolean(hasAttachments)
            writeCompatBoolean(documentPrinted)
            writeParcelable(audio, flags)
            writeParcelable(audioMeta, flags)
        }
    }

    /**
     * Returns 0 only when upload status, progress, priority and the latest transcription's
     * mergeFields all match, and 1 otherwise. It never returns a negative value, so it tells
     * whether these values differ, not which task comes first.
     */
    override fun compareTo(other: Task): Int {
        return if (this.uploadStatus == other.uploadStatus && this.uploadProgress == other.uploadProgress && this.priority == other.priority && this.latestTranscription?.mergeFields == other.latestTranscription?.mergeFields) {
            0
        } else {
            1
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Task> {
            // A null parcel yields an empty Task with id 0 and status "" instead of throwing.
            override fun createFromParcel(parcel: Parcel?): Task {
                return parcel?.let { Task(it) } ?: Task()
            }

            override fun newArray(size: Int): Array<Task?> {
                return arrayOfNulls(size)
            }
        }
    }
}
