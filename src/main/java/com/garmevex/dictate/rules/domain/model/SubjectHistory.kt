/*
 * Realm record that ties a visitor id and admit date to a user id, with a creation time. Only
 * admitDate, vid and userId decide equality and hashing, so uuid and createdAt never affect it.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject
import java.util.Date

open class SubjectHistory(
    uuid: String,
    createdAt: Date?,
    admitDate: Date?,
    vid: String,
    userId: Int
): RealmObject() {
    var uuid: String = uuid
    var createdAt: Date? = createdAt
    var admitDate: Date? = admitDate
    var vid: String = vid
    var userId: Int = userId

    constructor() : this("", Date(), Date(),"", 0)
    /**
     * Takes the subject's visitorId and admitDate and stamps createdAt with the current time.
     */
    constructor(uuid: String, userId: Int, subject: Subject) : this(uuid, Date(), subject.admitDate, subject.visitorId, userId)

    override fun equals(other: Any?): Boolean {
        val subjectHistory = other as? SubjectHistory

        if (subjectHistory == null) {
            // Anything that is not a SubjectHistory is handed to super.equals.
            return super.equals(other)
        }

        return subjectHistory.admitDate == admitDate && subjectHistory.vid == vid && subjectHistory.userId == userId
    }

    override fun hashCode(): Int {
        var result = admitDate?.hashCode() ?: 0
        result = 31 * result + vid.hashCode()
        result = 31 * result + userId
        return result
    }
}
