/*
 * Stores a group as a Realm object keyed by id and passes it between Android components as a
 * Parcelable. Only id, name, defaultTemplateId and old go through the parcel. documentTypes is
 * never written, so a Group rebuilt from a parcel has documentTypes null.
 */
package com.garmevex.dictate.rules.domain.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@SuppressLint("ParcelCreator")
open class Group(
        @PrimaryKey var id: Int = 0,
        var name: String = "",
        var defaultTemplateId: Int = 0,
        var old: Boolean = false,
        var documentTypes: RealmList<DocumentType>? = null
) : RealmObject(), Parcelable {

    /**
     * Reads the four values in the order writeToParcel writes them; an int of 1 gives old = true
     * and any other value gives false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readCompatBoolean()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this?.writeInt(id)
            this?.writeString(name)
            this?.writeInt(defaultTemplateId)
            // The boolean is written as an int, 1 for true and 0 for false, which is what
            // readCompatBoolean expects.
            this?.writeCompatBoolean(old)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Group> {
            override fun createFromParcel(source: Parcel): Group {
                return Group(source)
            }

            override fun newArray(size: Int): Array<Group?> {
                return arrayOfNulls(size)
            }
        }
    }
}
