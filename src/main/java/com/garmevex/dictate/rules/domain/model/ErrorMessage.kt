/*
 * Wraps an error code, an HTTP code and a message in a Throwable that can also travel through a
 * Parcel. The three values are written and read back in the order code, httpCode, message.
 */
package com.garmevex.dictate.rules.domain.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class ErrorMessage(
        var code: Int,
        var httpCode: Int,
        override var message: String
): Throwable(), Parcelable {
    constructor() : this(0, 0, "")

    constructor(code: Int) : this(code, 0, "")

    /**
     * Reads the values in the same order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeInt(httpCode)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * DEFAULT has code -1, httpCode 0 and an empty message.
         */
        val DEFAULT = ErrorMessage(-1)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ErrorMessage> {
            override fun createFromParcel(source: Parcel): ErrorMessage = ErrorMessage(source)
            override fun newArray(size: Int): Array<ErrorMessage?> = arrayOfNulls(size)
        }
    }
}
