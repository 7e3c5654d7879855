/*
 * Document type stored in Realm, with an id, a title and an old flag, and parcelable for passing
 * between components. Equality and hashing use id and title only.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Defaults on all parameters give Realm its no-argument constructor.
 */
open class DocumentType(@PrimaryKey var id: Int = 0,
                        var title: String = "",
                        var old: Boolean = false): RealmObject(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (dest != null) {
            dest.writeInt(id)
            dest.writeString(title)
            dest.writeCompatBoolean(old)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The old flag is ignored, so id 3 titled "Letter" equals another id 3 "Letter" whether old is
     * true or false.
     */
    override fun equals(other: Any?): Boolean {
        return other is DocumentType && id == other.id && title == other.title
    }

    /**
     * Combines the same two fields equals compares, so equal objects hash alike; for id 2 the
     * result is 62 plus the title hash.
     */
    override fun hashCode(): Int {
        return 31 * id + title.hashCode()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentType> = object : Parcelable.Creator<DocumentType> {
            override fun createFromParcel(source: Parcel): DocumentType {
                return DocumentType(source)
            }

            override fun newArray(size: Int): Array<DocumentType?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads id, title and old in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readCompatBoolean()
    )
}
