/*
 * Holds a user's profile, auth token, priority and linked groups, subjects and settings as a
 * Realm-persisted object that can also be passed between Android components as a Parcelable. An
 * instance is built from JSON, from the no-arg constructor or from a Parcel. writeToParcel and the
 * Parcel constructor must handle fields in the same order, and only the id, strings, priority,
 * group and documentType are written to the Parcel.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.garmevex.dictate.rules.domain.model.event.Priority
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import com.beust.klaxon.JsonObject

open class User(@PrimaryKey var id: Int,
                var name: String,
                var prefix: String,
                var jobTitle: String,
                var email: String,
                var token: String,
                var priority: Int = Priority.NORMAL.value,
                var userSettings: UserSettings?,
                var securityPin: String?,
                var group: Group?,
                var documentType: DocumentType?,
                var groups: RealmList<Group> = RealmList<Group>(),
                var lastUsedSubjects : RealmList<Subject> = RealmList<Subject>(),
                var confirmUploadEnabled : Boolean = false
) : RealmObject() ,Parcelable{
    /**
     * A missing id becomes -1 and missing strings become empty, while priority is always NORMAL
     * and settings, PIN, group and document type start null; for example, {"id":5} yields id 5
     * with an empty name.
     */
    constructor(json: JsonObject) : this(
        json.int("id") ?: -1,
        json.string("name") ?: "",
        json.string("prefix") ?: "",
        json.string("jobTitle") ?: "",
        json.string("email") ?: "",
        json.string("token") ?: "",
        Priority.NORMAL.value,
        null,
        null, null, null
        )

    constructor() :this(0, "", "", "", "", "", Priority.NORMAL.value, null, null, null, null)

    /**
     * Reads fields in the order writeToParcel writes them, so userSettings and securityPin come
     * back null and the lists and confirmUploadEnabled take their defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        null,
        null,
        parcel.readParcelable<Group>(Group::class.java.classLoader),
        parcel.readParcelable<DocumentType>(DocumentType::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel?.let {
            it.writeInt(id)
            it.writeString(name)
            it.writeString(prefix)
            it.writeString(jobTitle)
            it.writeString(email)
            it.writeString(token)
            it.writeInt(priority)
            it.writeParcelable(group, i)
            it.writeParcelable(documentType, i)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(source)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}
