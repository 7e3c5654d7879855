/*
 * Audio record stored in Realm under its id, holding mp3 and wav strings and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor Realm needs.
 */
open class Audio(
    @PrimaryKey var id: Int = 0,
    var mp3: String = "",
    var wav: String = ""): RealmObject(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (dest != null) {
            dest.writeInt(id)
            dest.writeString(mp3)
            dest.writeString(wav)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Audio> = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(source: Parcel): Audio {
                return Audio(source)
            }

            override fun newArray(size: Int): Array<Audio?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads id, mp3 and wav in the order they were written; !! throws if a string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )
}
