/*
 * Feeds SubjectAdapter counts per mode, subjects by zero-based index, a presence check and row
 * labels.
 */
package app.task.adapter

import com.garmevex.dictate.rules.domain.model.Subject

interface SubjectDataSource {
    fun getSubjectCount(mode: SubjectListMode): Int
    fun getSubjectAt(mode: SubjectListMode, position: Int): Subject?
    fun hasSubjects(): Boolean
    fun getSubjectLabel(subject: Subject): String
}
