/*
 * Holds a password policy that Realm can persist and that Android can pass between components as a
 * Parcel. The Parcel constructor and writeToParcel handle the seven fields in the same fixed
 * order, so any field added, removed or reordered in one must change identically in the other.
 * CREATOR builds instances from a Parcel through that constructor.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import java.util.Date

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Realm
 * needs in order to create instances itself.
 */
open class PasswordRules(
    canUserUpdatePasswordFromSettings: Boolean = false,
    passwordExpireDate: Date? = null,
    passwordLength: Int = 6,
    passwordLowercase: Boolean = false,
    passwordUppercase: Boolean = false,
    passwordNumbers: Boolean = false,
    passwordSymbols: Boolean = false
) : RealmObject(), Parcelable {

    var canUserUpdatePasswordFromSettings: Boolean = canUserUpdatePasswordFromSettings
    var passwordExpireDate: Date? = passwordExpireDate
    /**
     * Defaults to 6 when no value is given.
     */
    var passwordLength: Int = passwordLength
    var passwordLowercase: Boolean = passwordLowercase
    var passwordUppercase: Boolean = passwordUppercase
    var passwordNumbers: Boolean = passwordNumbers
    var passwordSymbols: Boolean = passwordSymbols

    /**
     * Reads values in exactly the order writeToParcel writes them; a mismatch would assign values
     * to the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readCompatBoolean(),
        parcel.readDate(),
        parcel.readInt(),
        parcel.readCompatBoolean(),
        parcel.readCompatBoolean(),
        parcel.readCompatBoolean(),
        parcel.readCompatBoolean()
    )

    /**
     * The flag argument is not used, so every write produces the same layout.
     */
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel?.writeCompatBoolean(canUserUpdatePasswordFromSettings)
        parcel?.writeDate(passwordExpireDate)
        parcel?.writeInt(passwordLength)
        parcel?.writeCompatBoolean(passwordLowercase)
        parcel?.writeCompatBoolean(passwordUppercase)
        parcel?.writeCompatBoolean(passwordNumbers)
        parcel?.writeCompatBoolean(passwordSymbols)
    }

    override fun describeContents(): Int { return 0 }

    companion object {
        @JvmField val CREATOR = object: Parcelable.Creator<PasswordRules> {
            // A missing parcel yields the default rules
            override fun createFromParcel(parcel: Parcel?): PasswordRules {
                return parcel?.let { PasswordRules(it) } ?: PasswordRules()
            }

            override fun newArray(size: Int): Array<PasswordRules?> {
                return arrayOfNulls(size)
            }

        }
    }
}
