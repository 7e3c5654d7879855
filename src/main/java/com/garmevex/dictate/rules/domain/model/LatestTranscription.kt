/*
 * Keeps the merge fields of the latest transcription, per id, as a Realm object.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LatestTranscription(
        @PrimaryKey var id: Int = 0,
        var mergeFields: MergeFields = MergeFields()
) : RealmObject() {

    /**
     * Gives the record and its MergeFields the same id, then copies the name, visitor and birth
     * details from the subject. With a null subject those fields stay empty strings.
     */
    constructor(subject: Subject?, id: Int) : this() {
        this.id = id
        this.mergeFields.id = id
        if (subject != null) {
            this.mergeFields.firstName = subject.name
            this.mergeFields.middleName = subject.middleName
            this.mergeFields.lastName = subject.lastName
            this.mergeFields.visitorId = subject.visitorId
            this.mergeFields.dob = subject.birth
            this.mergeFields.prefix = subject.prefix
        }
    }
}
