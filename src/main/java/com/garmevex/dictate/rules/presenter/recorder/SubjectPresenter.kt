/*
 * Declares the contract for finding and choosing the subject of a recording: paged text search,
 * schedule lookup with filters and history settings, and selection by position or by object for
 * the task queue named by uuid. SubjectsView shows loading, results, emptiness and errors, with a
 * flag that tells schedule errors from search errors. It also receives the chosen subject.
 */
package com.garmevex.dictate.rules.presenter.recorder

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.PatientType
import com.garmevex.dictate.rules.domain.model.ScheduleSubjectFilters
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.presenter.View

interface SubjectPresenter {

  interface SubjectsView : View {

    fun showLoading(loading: Boolean)

    fun showSubjectResults(show: Boolean)

    fun notifySubjectUpdated(subject: Subject?)

    fun showError(error: ErrorMessage, isScheduleSubject: Boolean)

    override fun notifyInvalidToken()

    fun notifyEmptyResults(empty: Boolean)
  }

  fun attachView(subjectsView: SubjectsView)

  var uuid: String

  val searchSubjects: MutableList<Subject>

  fun getSubject(position: Int): Subject?

  val scheduleSubjects: List<Subject>

  val searchSubjectsCount: Int

  val searchSubjectsPage: Int

  fun findAllSubjects(
    refresh: Boolean,
    subjectHistorySettings: SubjectHistorySettings
  )

  fun findScheduleSubjects(
    refresh: Boolean,
    subjectHistorySettings: SubjectHistorySettings,
    scheduleSubjectFilters: ScheduleSubjectFilters
  )

  fun currentSubject(): Subject?

  fun searchSubject(
    query: String,
    refresh: Boolean,
    subjectHistorySettings: SubjectHistorySettings,
    scheduleSubjectFilters: ScheduleSubjectFilters? = null
  )

  var scheduleQuery: String

  fun getPatientTypeOfSubject(subject: Subject): String

  val searchSubjectsLoading: Boolean

  val scheduleSubjectsLoading: Boolean

  /**
   * Chooses a subject from the search results by position; the other overload takes the subject
   * itself, or null.
   */
  fun updateSubject(position: Int)

  fun updateSubject(subject: Subject?)


  fun invalidateSearch(isScheduledSubject: Boolean)

  var searchQuery: String


  val subjectTypes: MutableList<PatientType>

}
