/*
 * Describes one layer by its position, start time, duration, address and type. It is stored
 * through Realm and passed between components as a Parcelable, with the values written in the
 * order position, startTime, duration, address, type.
 */
package com.garmevex.dictate.rules.domain.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

@SuppressLint("ParcelCreator")
open class Layer(
        var position: Int = 0,
        var startTime: Long = -1,
        var duration: Long = -1,
        var address: String = "",
        var type: Int = -1
) : RealmObject(), Parcelable {

    /**
     * The two Long reads come after the Int for position and match the writes of startTime and
     * duration. Reading them in another order would shift every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readInt()) {
    }

    /**
     * Any new field must be added here and in the Parcel constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this?.writeInt(position)
            this?.writeLong(startTime)
            this?.writeLong(duration)
            this?.writeString(address)
            this?.writeInt(type)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Layer> {
            override fun createFromParcel(source: Parcel): Layer {
                return Layer(source)
            }

            override fun newArray(size: Int): Array<Layer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
