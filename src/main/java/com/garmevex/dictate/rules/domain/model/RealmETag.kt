/*
 * Stores one part of a multipart S3 upload, its part number and ETag, so Realm can persist it and
 * a Parcel can carry it. It can be built from the SDK's PartETag.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.amazonaws.services.s3.model.PartETag
import io.realm.RealmObject

open class RealmETag(partNumber: Int, eTag: String): RealmObject(), Parcelable {

    /**
     * No-argument constructor for Realm, using part 0 and an empty tag.
     */
    constructor(): this(0, "")

    constructor(partETag: PartETag): this(partETag.partNumber, partETag.eTag)

    var partNumber: Int = partNumber
    var eTag: String = eTag

    /**
     * The non-null assertion throws if the Parcel holds a null string where the eTag should be.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!)

    /**
     * Two parts are equal only when both the part number and the eTag match.
     */
    override fun equals(other: Any?): Boolean {
        return if(other is RealmETag) {
            this.partNumber == other.partNumber && this.eTag == other.eTag
        } else false
    }

    override fun hashCode(): Int {
        // Consistent with equals; for example, part 2 gives 62 plus the eTag's hash.
        return 31 * partNumber + eTag.hashCode()
    }

    override fun toString(): String {
        return "Part number: $partNumber eTag: $eTag"
    }

    /**
     * Writes the same order the Parcel constructor reads: the part number first, then the eTag.
     */
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel?.writeInt(partNumber)
        parcel?.writeString(eTag)
    }

    override fun describeContents(): Int { return 0 }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<RealmETag> {
            override fun createFromParcel(source: Parcel) = RealmETag(source)

            override fun newArray(size: Int): Array<RealmETag?> = arrayOfNulls(size)


        }
    }
}
