/*
 * Holds temporary storage credentials (key pair, session token, bucket name, expiration), stored
 * in Realm and passed as a Parcelable. update overwrites an existing instance in place. copy
 * builds a separate instance with the same values, and toString leaves out the secret and token.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import java.util.Date

open class Credential(var accessKeyId: String,
                      var secretAccessKey: String,
                      var sessionToken: String,
                      var bucketName: String,
                      var expiration: Date?) : RealmObject(), Parcelable {

    /**
     * The primary constructor has no defaults, so this one gives Realm its no-argument
     * constructor: empty strings and a null expiration.
     */
    constructor() : this("", "", "", "", null)

    /**
     * Copies all five fields onto this instance, so an existing object, possibly a Realm-managed
     * one, keeps its identity while taking the new values.
     */
    fun update(newCredential: Credential) {
        accessKeyId = newCredential.accessKeyId
        secretAccessKey = newCredential.secretAccessKey
        sessionToken = newCredential.sessionToken
        bucketName = newCredential.bucketName
        expiration = newCredential.expiration
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (dest != null) {
            dest.writeString(accessKeyId)
            dest.writeString(secretAccessKey)
            dest.writeString(sessionToken)
            dest.writeString(bucketName)
            dest.writeDate(expiration)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Credential> = object : Parcelable.Creator<Credential> {
            override fun createFromParcel(source: Parcel): Credential {
                return Credential(source)
            }

            override fun newArray(size: Int): Array<Credential?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns a new instance built from the current field values; both instances refer to the same
     * expiration Date object.
     */
    fun copy(): Credential {
        return Credential(accessKeyId, secretAccessKey, sessionToken, bucketName, expiration)
    }

    /**
     * Field order must match writeToParcel; the four strings must be non-null, and only expiration
     * may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDate()
    ) {
    }

    /**
     * Shows only accessKeyId and bucketName, with asterisks in place of the secret and session
     * token.
     */
    override fun toString(): String {
        return "$accessKeyId \n *** \n *** \n $bucketName"
    }
}
