/*
 * Models one log entry that Realm can store and that can pass between Android components as a
 * Parcel, and formats it as one text line. The Parcel constructor must read fields in the same
 * order writeToParcel writes them: userId, taskId, uuid, date, description, uploadHash. Equality
 * and hashing cover every field except uploadHash.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import java.util.Date

open class WhisperLog(
    var userId: Int,
    var taskId: Int,
    var uuid: String,
    var date: Date?,
    var description: String,
    var uploadHash: Int = 0,

    ) : RealmObject(), Parcelable {

    /**
     * Realm needs a no-argument constructor to create instances itself.
     */
    constructor() : this(0, 0, "", null, "", 0)

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readDate(),
        parcel.readString()!!,
        parcel.readInt()
    )

    fun cloudWatchLogLine() : String {
        val loggedTask = "TaskId: $taskId"
        // For taskId 7, uuid "ab" and description "x" this gives "[TaskId: 7] [ab] x"; a negative
        // taskId drops the task tag, and an empty uuid drops the uuid tag.
        val loggedPrefix: String = if (taskId <= -1) {
            ""
        } else {
            "[$loggedTask] "
        }.let { prefix ->
            if (uuid.isNotEmpty()) prefix + "[$uuid] " else prefix
        }
        val log = "$loggedPrefix$description"

        // Empty only when taskId is negative and both uuid and description are empty.
        return log.ifEmpty { "[EMPTY LOG]" }
    }

    override fun equals(other: Any?): Boolean {
        (other as? WhisperLog)?.let {
            return it.userId == userId
                    && it.taskId == taskId
                    && it.uuid == uuid
                    && it.date == date
                    && it.description == description
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        var result = userId
        result = 31 * result + taskId
        result = 31 * result + uuid.hashCode()
        // A null date adds 0, so two entries whose dates are both null still hash alike.
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + description.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel?.writeInt(userId)
      parcel?.writeInt(taskId)
      parcel?.writeString(uuid)
      parcel?.writeDate(date)
      parcel?.writeString(description)
      parcel?.writeInt(uploadHash)
    }

    override fun describeContents(): Int {
        return  0
    }

    companion object {
        const val TAG = "WhisperLog"

        @JvmField
        val CREATOR = object : Parcelable.Creator<WhisperLog> {
            override fun createFromParcel(source: Parcel): WhisperLog {
                return WhisperLog(source)
            }
            override fun newArray(size: Int): Array<WhisperLog?> {
                return arrayOfNulls(size)
            }
        }
    }
}
