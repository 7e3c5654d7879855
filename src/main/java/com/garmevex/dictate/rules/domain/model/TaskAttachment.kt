/*
 * Stores a task attachment record in Realm and makes it Parcelable so it can be passed between
 * Android components. Constructor arguments are copied into mutable properties, and Realm can
 * create instances through the no-argument constructor. The Parcel constructor and writeToParcel
 * must handle the thirteen fields in the same order. Equality and hashing use the id only when it
 * is non-negative.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * uploadStatus defaults to the UPLOADED value, so callers that omit it create an already-uploaded
 * attachment.
 */
open class TaskAttachment(
    id: Int,
    taskId: Int,
    userId: Int,
    format: String,
    fileName: String,
    originalFileName: String,
    createdAt: Date?,
    lastModified: Date?,
    ownerName: String?,
    include: Boolean,
    fileMd5: String,
    uploadStatus: Int = TaskAttachmentUploadStatus.UPLOADED.value,
    uploadId: String
): RealmObject(), Parcelable {

    /**
     * Primary key; a negative value makes equals and hashCode fall back to the superclass
     * behaviour.
     */
    @PrimaryKey var id = id
    var taskId = taskId
    var userId = userId
    var format = format
    var fileName = fileName
    var originalFileName = originalFileName
    var createdAt: Date? = createdAt
    var lastModified: Date? = lastModified
    var ownerName: String? = ownerName
    var include = include
    var fileMd5 = fileMd5
    var uploadStatus = uploadStatus
    var uploadId = uploadId

    /**
     * No-argument constructor for Realm; all ids are 0, text fields are empty, dates are null and
     * include is false.
     */
    constructor(): this(
        0,
        0,
        0,
        "",
        "",
        "",
        null,
        null,
        "",
        false,
        "",
        TaskAttachmentUploadStatus.UPLOADED.value,
        ""
    )

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later field. Null strings become "", except ownerName, which can stay null.
     */
    constructor(parcel: Parcel): this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDate(),
        parcel.readDate(),
        parcel.readString(),
        parcel.readCompatBoolean(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: ""
    )

    override fun describeContents(): Int {
        return 0
    }

    // Attachments without a valid (non-negative) id fall back to the default equality
    override fun equals(other: Any?): Boolean {
        return if (other is TaskAttachment) {
            // For example, ids 5 and 5 are equal even if every other field differs, while an id of
            // -1 on either side uses the superclass equality.
            if (id >= 0 && other.id >= 0) {
                id == other.id
            } else {
                super.equals(other)
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Matches equals: attachments with the same non-negative id get the same hash.
        return if (id >= 0) id else super.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(taskId)
        parcel.writeInt(userId)
        parcel.writeString(format)
        parcel.writeString(fileName)
        parcel.writeString(originalFileName)
        parcel.writeDate(createdAt)
        parcel.writeDate(lastModified)
        parcel.writeString(ownerName)
        parcel.writeCompatBoolean(include)
        parcel.writeString(fileMd5)
        parcel.writeInt(uploadStatus)
        parcel.writeString(uploadId)
    }

    companion object {

        const val ARG_TASK_ATTACHMENT = "TaskAttachment"
        val TAG: String = TaskAttachment::class.java.name

        @JvmField val CREATOR: Parcelable.Creator<TaskAttachment> =
            object : Parcelable.Creator<TaskAttachment> {
                override fun createFromParcel(source: Parcel): TaskAttachment {
                    return TaskAttachment(source)
                }

                override fun newArray(size: Int): Array<TaskAttachment?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
