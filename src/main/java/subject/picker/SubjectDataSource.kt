package subject.picker

import com.garmevex.dictate.rules.domain.model.Subject

/**
 * Source of subjects for the dropdown.
 */
interface SubjectDataSource {
    /**
     * The adapter's filter calls this whenever its cached list is empty.
     */
    fun getSubjects(): List<Subject>
}
