/*
 * Reads a list written by writeTypedList into a temporary ArrayList using the given creator, then
 * copies it into a new unmanaged RealmList.
 */
@file:JvmName("TaskQueueKt")

package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmModel

fun <T : RealmModel> Parcel.readList(creator: Parcelable.Creator<T>): RealmList<T> {
    val realmList = ArrayList<T>()
    readTypedList(realmList, creator)
    val list = RealmList<T>()
    list.addAll(realmList)
    return list
}
