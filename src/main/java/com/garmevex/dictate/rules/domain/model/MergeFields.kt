/*
 * Stores a person's name parts, visitor id, birth date and prefix as strings in a Realm object
 * keyed by id, each defaulting to empty.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MergeFields(
        @PrimaryKey var id: Int = 0,
        var firstName: String = "",
        var middleName: String = "",
        var lastName: String = "",
        var visitorId: String = "",
        var dob: String = "",
        var prefix: String = ""
) : RealmObject()
