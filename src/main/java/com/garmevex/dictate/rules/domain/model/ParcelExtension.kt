package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import java.util.Date

/**
 * Ability To Parcel Boolean
 */

fun Parcel.readCompatBoolean(): Boolean {
    // Any stored value other than 1 reads back as false.
    return readInt() == 1
}

fun Parcel.writeCompatBoolean(value: Boolean) {
    writeInt(if (value) 1 else 0)
}

/**
 * Ability To Parcel Date, a null Date is stored as -1
 */

fun Parcel.readDate(): Date? {
    val time = readLong()
    // Zero is kept as the epoch Date; only negative values become null.
    return if (time >= 0) {
        Date(time)
    } else {
        null
    }
}

fun Parcel.writeDate(value: Date?) {
    return writeLong(value?.time ?: -1)
}
