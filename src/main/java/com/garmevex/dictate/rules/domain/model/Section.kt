/*
 * Parcelable pair of list positions, a first position and a sectioned position, kept private to
 * the class. The Parcel constructor reads them in the order writeToParcel writes them.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

/**
 * sectionedPosition defaults to 0 when only the first position is given.
 */
open class Section(private val firstPosition: Int, private var sectionedPosition: Int = 0): Parcelable {
    /**
     * The first int read becomes firstPosition and the second becomes sectionedPosition.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(),parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flairs: Int) {
        parcel?.writeInt(firstPosition)
        parcel?.writeInt(sectionedPosition)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Section> {
            override fun createFromParcel(source: Parcel) = Section(source)

            override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)

        }
    }
}
