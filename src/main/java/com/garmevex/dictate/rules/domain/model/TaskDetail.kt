/*
 * Holds a task's field map, a list of static fields and an order list, and makes them Parcelable.
 * The map is written as a key array followed by a value array through the file-level helpers. The
 * lists follow in the same order that the Parcel constructor reads them.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable

data class TaskDetail(
    var fields: MutableMap<String, String>,
    var staticFields: MutableList<String>,
    var order: MutableList<String>
): Parcelable {

    /**
     * The !! calls throw if a list array was written as null; writeToParcel always writes arrays
     * built from non-null lists.
     */
    constructor(parcel: Parcel): this(
        parcel.readStringMap().toMutableMap(),
        parcel.createStringArrayList()!!,
        parcel.createStringArrayList()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The map goes first as keys then values, and readStringMap depends on that order.
        parcel?.writeStringMap(fields)
        parcel?.writeStringArray(staticFields.toTypedArray())
        parcel?.writeStringArray(order.toTypedArray())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskDetail> = object :
            Parcelable.Creator<TaskDetail> {
            override fun createFromParcel(source: Parcel): TaskDetail {
                return TaskDetail(source)
            }

            override fun newArray(size: Int): Array<TaskDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
