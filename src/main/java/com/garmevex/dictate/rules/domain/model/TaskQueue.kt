/*
 * Stores one task's upload state and content as a Realm object that can also be passed in a
 * Parcel. It holds the file name, the upload progress fields, optional group, subject and document
 * type links, and lists of layers, tags and attachments. reset() clears the upload progress and
 * marks the task ready to upload again, and appendTag() records each part that is sent. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.garmevex.dictate.rules.domain.model.event.Priority
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.helper.AudioRecordingState
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TaskQueue(
    @PrimaryKey var uuid: String,
    var fileName: String,
    var completed: Boolean,
    var userId: Int,
    var idAtServer: Int,
    var uploadStatus: Int = UploadStatus.NOT_READY.value,
    var partsSent: Int,
    var uploadRetry: Int,
    var uploadId: String,
    var appVersion: Int,
    var audioSampleRate: Int,
    var priority: Int,
    var group: Group?,
    var subject: Subject?,
    var documentType: DocumentType?,
    var note: String,
    var layers: RealmList<Layer> = RealmList(),
    var realmETags: RealmList<RealmETag> = RealmList(),
    var taskAttachments: RealmList<TaskAttachment> = RealmList()
) : RealmObject(), Parcelable {

    /**
     * Creates a task that has not been uploaded yet: empty file name, server id -1, no subject and
     * empty note.
     */
    constructor(uuid: String, userId: Int, priority: Int, group: Group?, documentType: DocumentType?) : this(
        uuid, "", false, userId, -1, UploadStatus.NOT_READY.value, 0, 0, "", 151, 0, priority,
        group, null, documentType, ""
    )

    /**
     * Realm needs a public no-argument constructor so it can create model instances.
     */
    constructor() : this(
        "", "", false, 0, -1, UploadStatus.NOT_READY.value, 0, 0, "", 0, 0, Priority.NORMAL.value,
        null, null, null, ""
    )

    /**
     * Builds a stub from a uuid, server id and status. Unlike the constructors above, idAtServer
     * defaults to 0 here, not -1.
     */
    constructor(uuid: String = "", idAtServer: Int = 0, status: Int = UploadStatus.NOT_READY.value) : this(
        uuid, "", false, 0, idAtServer, status, 0, 0, "", 0, 0, Priority.NORMAL.value,
        null, null, null, ""
    )

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each list is turned back
     * into a RealmList by readList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readCompatBoolean(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(Group::class.java.classLoader),
        parcel.readParcelable(Subject::class.java.classLoader),
        parcel.readParcelable(DocumentType::class.java.classLoader),
        parcel.readString()!!,
        parcel.readList(Layer.CREATOR),
        parcel.readList(RealmETag.CREATOR),
        parcel.readList(TaskAttachment.CREATOR)
    )

    /**
     * Only fileName is checked, so a task that has just been through reset() also counts as empty.
     */
    fun isEmpty(): Boolean {
        return fileName.isEmpty()
    }

    /**
     * For an unmanaged object, isValid is true. For a managed one, it turns false once the object
     * is deleted or its Realm is closed.
     */
    val isSavable: Boolean
        get() = isValid && (!layers.isEmpty() || subject != null)

    /**
     * For example, fileName "abc" with format "m4a" gives "abc.m4a", and an empty fileName gives
     * ".m4a".
     */
    fun keyWithAudioFormat(format: String): String {
        return fileName + "." + format
    }

    /**
     * This must run inside a Realm write transaction, because deleteAllFromRealm deletes the tag
     * objects themselves and not just the links. Attachments are given the new server id so they
     * stay tied to this task.
     */
    fun reset(idAtServer: Int = -1) {
        partsSent = 0
        uploadId = ""
        fileName = ""
        this.idAtServer = idAtServer

        for (attachment in taskAttachments) {
            attachment.taskId = idAtServer
        }
        uploadStatus = UploadStatus.READY_TO_UPLOAD.value
        realmETags.deleteAllFromRealm()
    }

    fun appendTag(realmETag: RealmETag) {
        // A duplicate tag is not added again, but partsSent still goes up, so it counts calls
        // rather than distinct tags.
        if (!realmETags.contains(realmETag)) {
            realmETags.add(realmETag)
        }
        partsSent++
    }

    // Overwrite layers only extend the total up to their end time; other layers are appended.
    fun totalDurationMilliseconds(): Double {
        var length = 0.0
        // The order of layers matters. For example, an appended 1000 followed by an overwrite
        // starting at 500 with duration 300 ends at 800, so the total stays 1000. An appended 200
        // after that brings it to 1200.
        for (layer in layers) {
            if (layer.type == AudioRecordingState.OVERWRITE_MODE.value) {
                val duration = layer.startTime + layer.duration
                if (duration > length) length = duration.toDouble()
                continue
            }
            length += layer.duration.toDouble()
        }
        return length
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (parcel != null) {
            with(parcel) {
                writeString(uuid)
                writeString(this@TaskQueue.fileName)
                writeCompatBoolean(completed)
                writeInt(userId)
                writeInt(idAtServer)
                writeInt(uploadStatus)
                writeInt(partsSent)
                writeInt(uploadRetry)
                writeString(uploadId)
                writeInt(appVersion)
                writeInt(audioSampleRate)
                writeInt(priority)
                writeParcelable(group, flags)
                writeParcelable(subject, flags)
                writeParcelable(documentType, flags)
                writeString(note)
                // Each list is written as a count followed by each element's own writeToParcel
                // output, which readList reads back with the matching CREATOR.
                writeTypedList(layers)
                writeTypedList(realmETags)
                writeTypedList(taskAttachments)
            }
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskQueue> = object : Parcelable.Creator<TaskQueue> {
            override fun createFromParcel(source: Parcel): TaskQueue {
                return TaskQueue(source)
            }

            override fun newArray(size: Int): Array<TaskQueue?> {
                return arrayOfNulls(size)
            }
        }
    }

}
