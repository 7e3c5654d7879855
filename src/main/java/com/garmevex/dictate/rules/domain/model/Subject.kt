/*
 * Models a subject record that Realm persists and that Android can also pass between components as
 * a Parcelable. A subject can be built in three ways: empty for Realm, from JSON text (falling
 * back to a bare visitor id), or from a Parcel that reverses writeToParcel field for field. equals
 * and hashCode cover every field, including alreadyInUse, which Realm ignores but which is still
 * parceled and compared. getProperties gives the Fuseable interface the non-empty name and last
 * name.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.mappable.mapSubjectJsonObject
import com.garmevex.dictate.rules.helper.Fuseable
import com.garmevex.dictate.rules.helper.FuseableProperty
import io.realm.RealmObject
import io.realm.annotations.Ignore
import com.beust.klaxon.JsonObject
import java.io.Serializable
import java.util.Date

open class Subject(
    name: String,
    middleName: String,
    lastName: String,
    visitorId: String,
    birth: String,
    alternativeId: String,
    orderId: String,
    admitDate: Date?,
    prefix: String,
    subjectSex: String?,
    custom: Boolean,
    patientStatus: String?,
    @Ignore var alreadyInUse: Boolean = false
): RealmObject(), Parcelable, Serializable, Fuseable {
    var name: String = name
    var middleName: String = middleName
    var lastName: String = lastName
    var visitorId: String = visitorId
    var birth: String = birth
    var alternativeId: String = alternativeId
    var orderId: String = orderId
    var admitDate: Date? = admitDate
    var prefix: String = prefix
    var subjectSex: String? = subjectSex
    var custom: Boolean = custom
    var patientStatus: String? = patientStatus

    /**
     * Holds the value of the last hashCode() call; it is not read back as a cache. Realm does not
     * persist it.
     */
    @Ignore
    private var hashCode: Int? = null

    /**
     * Realm needs this no-argument constructor. subjectSex and patientStatus start as empty
     * strings, not null.
     */
    constructor() : this("", "", "", "", "", "", "", null, "", "", false, "", false)

    /**
     * For example, text "12345" is not a subject object, so the subject keeps visitorId "12345"
     * and every other text field empty.
     */
    constructor(text: String) : this() {
        // Fallback when the text is not a subject JSON object: keep it as a plain visitor id
        val default = {
            visitorId = text
            name = ""
            middleName = ""
            lastName = ""
            birth = ""
            alternativeId = ""
            orderId = ""
            admitDate = null
            prefix = ""
            subjectSex = ""
            patientStatus = ""
        }
        // A parse exception and a result that is not a JsonObject both end in the same fallback. custom
        // stays false from the empty constructor in that case.
        try {
            (parse(text) as? JsonObject)?.let {
                // Copies every field of the mapped subject except alreadyInUse, which stays false.
                var subject = mapSubjectJsonObject(it)

                visitorId = subject.visitorId
                name = subject.name
                middleName = subject.middleName
                lastName = subject.lastName
                birth = subject.birth
                alternativeId = subject.alternativeId
                orderId = subject.orderId
                admitDate = subject.admitDate
                prefix = subject.prefix
                custom = subject.custom
                patientStatus = subject.patientStatus
                subjectSex = subject.subjectSex
            } ?: default()
        } catch (e: Exception) {
            default()
        }
    }

    /**
     * Values are read in exactly the order writeToParcel writes them. Each !! throws
     * NullPointerException if a null was parceled into a non-null string slot.
     */
    constructor(parcel: Parcel): this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDate(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readCompatBoolean(),
        parcel.readString(),
        parcel.readCompatBoolean())

    /**
     * The runtime classes must match exactly, so an instance of a subclass never equals a plain
     * Subject even when all fields agree.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Subject

        if (name != other.name) return false
        if (middleName != other.middleName) return false
        if (lastName != other.lastName) return false
        if (visitorId != other.visitorId) return false
        if (birth != other.birth) return false
        if (alternativeId != other.alternativeId) return false
        if (orderId != other.orderId) return false
        if (admitDate != other.admitDate) return false
        if (prefix != other.prefix) return false
        if (subjectSex != other.subjectSex) return false
        if (custom != other.custom) return false
        if (patientStatus != other.patientStatus) return false
        if (alreadyInUse != other.alreadyInUse) return false
        if (hashCode() != other.hashCode()) return false

        return true
    }

    /**
     * Combines the fields in the same order equals compares them. For a subject from the empty
     * constructor, every string hash is 0 and the date is null. custom false then gives 1237,
     * patientStatus gives 38347, and alreadyInUse false gives 1189994.
     */
    override fun hashCode(): Int {
        // Computed from the current field values on every call.
        var result: Int? = null
        if (result == null) {
            result = name?.hashCode() ?: 0
            result = 31 * result + (middleName?.hashCode() ?: 0)
            result = 31 * result + (lastName?.hashCode() ?: 0)
            result = 31 * result + (visitorId?.hashCode() ?: 0)
            result = 31 * result + (birth?.hashCode() ?: 0)
            result = 31 * result + (alternativeId?.hashCode() ?: 0)
            result = 31 * result + (orderId?.hashCode() ?: 0)
            result = 31 * result + (admitDate?.hashCode() ?: 0)
            result = 31 * result + (prefix?.hashCode() ?: 0)
            result = 31 * result + (subjectSex?.hashCode() ?: 0)
            result = 31 * result + custom.hashCode()
            result = 31 * result + (patientStatus?.hashCode() ?: 0)
            result = 31 * result + alreadyInUse.hashCode()
            // The computed value is also stored in the hashCode field.
            hashCode = result
            return hashCode ?: throw IllegalStateException("HashCode is not calculated, aborting")
        }
        return result
    }

    /**
     * If name is "Ana" and lastName is "", only one property is returned. If both are empty, the
     * list is empty.
     */
    override fun getProperties(): List<FuseableProperty> {
        return listOf(
            FuseableProperty(name),
            FuseableProperty(lastName)
        ).filter { it.value.isNotEmpty() }
    }

    /**
     * A history entry matches only when both vid and admitDate are equal, and two null admit dates
     * count as equal. An empty array gives false.
     */
    fun isOnSubjectHistory(subjectHistory: Array<SubjectHistory>): Boolean {
        return subjectHistory.any { it.vid == visitorId && it.admitDate == admitDate }
    }

    /**
     * Unmanaged copies can be updated freely. A managed object must be inside an open Realm write
     * transaction, or this throws before any field changes. orderId and alreadyInUse are left as
     * they are.
     */
    fun update(other: Subject) {
        if (isManaged && !realm.isInTransaction) {
            throw IllegalStateException("Do not modify the Realm object outside a transaction")
        }

        name = other.name
        middleName = other.middleName
        lastName = other.lastName
        visitorId = other.visitorId
        birth = other.birth
        alternativeId = other.alternativeId
        admitDate = other.admitDate
        prefix = other.prefix
        subjectSex = other.subjectSex
        custom = other.custom
        patientStatus = other.patientStatus
    }

    /**
     * Writes 13 values; the Parcel constructor depends on this exact order and count.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.apply {
            writeString(name)
            writeString(middleName)
            writeString(lastName)
            writeString(visitorId)
            writeString(birth)
            writeString(alternativeId)
            writeString(orderId)
            writeDate(admitDate)
            writeString(prefix)
            writeString(subjectSex)
            writeCompatBoolean(custom)
            writeString(patientStatus)
            writeCompatBoolean(alreadyInUse)
        }
    }

    /**
     * Zero tells Android the parceled data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Subject> = object : Parcelable.Creator<Subject> {
            override fun createFromParcel(source: Parcel): Subject {
                return Subject(source)
            }

            override fun newArray(size: Int): Array<Subject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
