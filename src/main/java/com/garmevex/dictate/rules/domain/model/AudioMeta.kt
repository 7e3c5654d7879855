/*
 * Duration metadata for an audio item, stored in Realm under its id and parcelable for passing
 * between Android components.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Defaults on both parameters give Realm its no-argument constructor.
 */
open class AudioMeta(@PrimaryKey var id: Int = 0,
                     var duration: Double = 0.0): RealmObject(), Parcelable{

    /**
     * Writes id then duration; the Parcel constructor reads them back in exactly this order, so
     * both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (dest != null) {
            dest.writeInt(id)
            dest.writeDouble(duration)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioMeta> = object : Parcelable.Creator<AudioMeta> {
            override fun createFromParcel(source: Parcel): AudioMeta {
                return AudioMeta(source)
            }

            override fun newArray(size: Int): Array<AudioMeta?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Primitive reads cannot return null, so unlike the string models no !! is needed here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDouble()
    )
}
