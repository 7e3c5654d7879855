/*
 * Keeps two subject lists for a view: a schedule list loaded for a date and filtered locally by
 * text and patient type, and a search list built up page by page from the server. Each schedule
 * load first rebuilds a patient-type dictionary from JSON stored in the user's settings, then adds
 * a type for every new patient status found in the rows. Schedule filtering runs asynchronously
 * over the raw rows, and the visible list is swapped in when it finishes. Every change is pushed
 * to the attached view only if it is non-null and reports ready. Subjects are picked by hash code,
 * and the update interactor receives the chosen subject together with the current uuid.
 */
package com.garmevex.dictate.rules.presenter.recorder

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.subject.ListCount
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.PatientType
import com.garmevex.dictate.rules.domain.model.ScheduleSubjectFilters
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.FusedPatientFilter
import io.realm.Realm
import java.util.Date
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Both list interactors share one type and are set up through properties before each execute, so
 * each call sets every field it relies on.
 */
class SubjectPresenterImpl(
    private val scheduleSubjectInteractor: SubjectInteractor,
    private val searchSubjectInteractor: SubjectInteractor,
    private val updateSubjectInteractor: UpdateSubjectInteractor
) : SubjectPresenter {

    /**
     * With no view, or a view that is not ready, notifications are dropped rather than queued.
     */
    internal var view: SubjectPresenter.SubjectsView? = null

    /**
     * Exposes the filtered list, while getSubject looks subjects up in the raw list.
     */
    override val scheduleSubjects: List<Subject>
        get() = _filteredScheduleSubjects
    override val scheduleSubjectsLoading: Boolean
        get() = _scheduleSubjectsLoading
    override val searchSubjectsLoading: Boolean
        get() = _searchSubjectsLoading

    override val searchSubjects: MutableList<Subject>
        get() = _searchSubjects
    override val subjectTypes: MutableList<PatientType>
        get() = _subjectTypes
    /**
     * Stays at -1 until a search succeeds, and -1 turns off the end-of-results check in
     * findAllSubjects.
     */
    override val searchSubjectsCount: Int
        get() = _searchSubjectsCount
    /**
     * Starts at -1, so the first search that is not a refresh asks for page 0.
     */
    override val searchSubjectsPage: Int
        get() = _searchSubjectsPage

    override var scheduleQuery: String
        get() = _scheduleQuery
        set(query) {
            _scheduleQuery = query
        }
    override var searchQuery: String
        get() = _searchQuery
        set(query) {
            _searchQuery = query
        }
    override var uuid: String
        get() = _uuid
        set(uuid) {
            _uuid = uuid
        }

    /**
     * Sent as the search page size.
     */
    private val SEARCH_LIMIT = 10

    private var _rawScheduleSubjects: List<Subject> = emptyList()
    private var _filteredScheduleSubjects: List<Subject> = emptyList()
    private var _subjectTypes: MutableList<PatientType> = mutableListOf()
    private var _scheduleSubjectsLoading = false
    private var _scheduleQuery = ""

    private var _searchSubjects: MutableList<Subject> = mutableListOf()
    private var _searchSubjectsLoading = false
    private var _searchSubjectsCount = -1
    private var _searchSubjectsPage = -1
    private var _searchQuery = ""
    private var _uuid = ""

    /**
     * Only loadPatientTypeDictionary sets this, so findScheduleSubjects must run before anything
     * reads patient types, or the read throws.
     */
    private lateinit var _patientTypesList: List<PatientType>


    override fun attachView(view: SubjectPresenter.SubjectsView) {
        this.view = view
    }

    /**
     * The position is matched against hashCode, with the schedule rows checked before the search
     * rows; if a hash is in both, the schedule subject wins, and with no match the result is null.
     */
    override fun getSubject(position: Int): Subject? {
        return _rawScheduleSubjects.firstOrNull {
            it.hashCode() == position
        } ?: _searchSubjects.firstOrNull {
            it.hashCode() == position
        }
    }

    override fun findScheduleSubjects(
        refresh: Boolean,
        subjectHistorySettings: SubjectHistorySettings,
        filters: ScheduleSubjectFilters
    ) {
        // false picks the schedule side of the loading indicator.
        if (refresh) {
            notifyLoading(false)
        }
        // Reloaded before execute so that updateSubjectTypes in the callback sees the current
        // dictionary.
        loadPatientTypeDictionary()
        _scheduleSubjectsLoading = true
        // A null date falls back to the current time.
        scheduleSubjectInteractor.dateFilter = filters.date ?: Date()
        scheduleSubjectInteractor.listType = filters.listType
        scheduleSubjectInteractor.allSubjects = false
        scheduleSubjectInteractor.subjectHistoryEnabled = subjectHistorySettings.enabled()
        scheduleSubjectInteractor.subjectHistorySettings = subjectHistorySettings
        scheduleSubjectInteractor.execute(object : SubjectInteractor.Callback {
            override fun onSuccess(output: ListCount) {
                _scheduleSubjectsLoading = false
                _rawScheduleSubjects = output.rows
                // The view first gets the unfiltered rows, then gets them again once the async
                // filter finishes, if a query or patient type is set.
                _filteredScheduleSubjects = _rawScheduleSubjects
                updateSubjectTypes(output.rows)
                notifySubjectLoaded(false)
                if (_rawScheduleSubjects.isEmpty()) {
                    notifyEmptyResult(false)
                }
                if (scheduleQuery.isNotEmpty() || filters.patientType != null) {
                    filterSubjectsIfNeeded(scheduleQuery, filters)
                }
            }

            override fun onError(errorMessage: ErrorMessage) {
                _scheduleSubjectsLoading = false
                // A 401 is reported as an invalid token instead of a general error.
                if (errorMessage.code == 401) {
                    notifyInvalidToken()
                } else {
                    notifyError(errorMessage, false)
                }
            }
        })
    }

    override fun findAllSubjects(refresh: Boolean, subjectHistorySettings: SubjectHistorySettings) {
        if (refresh) {
            // Resetting the count skips the end check below, so a refresh always sends a query.
            _searchSubjectsCount = -1
            notifyLoading(true)
        }
        // Stops paging once every row is loaded; with a count of 23 and 23 rows held, nothing more
        // is requested.
        if (_searchSubjects.size >= _searchSubjectsCount && _searchSubjectsCount != -1) {
            return
        }
        // Saved so that a failed request rolls the page back and a retry asks for the same page
        // again.
        val previousPage = _searchSubjectsPage
        _searchSubjectsPage = if (refresh) 0 else _searchSubjectsPage + 1
        _searchSubjectsLoading = true
        // Reads the getter, which already returns the page just set.
        searchSubjectInteractor.searchPage = searchSubjectsPage
        searchSubjectInteractor.searchQuery = searchQuery
        searchSubjectInteractor.allSubjects = true
        searchSubjectInteractor.searchLimit = SEARCH_LIMIT
        searchSubjectInteractor.subjectHistoryEnabled = subjectHistorySettings.enabled()
        searchSubjectInteractor.subjectHistorySettings = subjectHistorySettings
        searchSubjectInteractor.execute(object : SubjectInteractor.Callback {
            override fun onSuccess(output: ListCount) {
                _searchSubjectsLoading = false
                _searchSubjectsCount = output.count
                // On refresh the old rows stay until the new page arrives, and are replaced only
                // on success.
                if (refresh) {
                    _searchSubjects = mutableListOf()
                }
                _searchSubjects.addAll(output.rows)
                notifySubjectLoaded(true)
                // The empty notice appears only when the server count is zero and no rows are
                // held.
                if (_searchSubjects.size == 0 && _searchSubjectsCount == 0) {
                    notifyEmptyResult(true)
                }
            }

            override fun onError(errorMessage: ErrorMessage) {
                _searchSubjectsLoading = false
                _searchSubjectsPage = previousPage
                if (errorMessage.code == 401) {
                    notifyInvalidToken()
                } else {
                    notifyError(errorMessage, true)
                }
            }
        })
    }

    /**
     * The search side clears and notifies the view, but the schedule side only resets its filter
     * and sends no notification.
     */
    override fun invalidateSearch(isSearch: Boolean) {
        if (isSearch) {
            _searchQuery = ""
            _searchSubjects = mutableListOf()
            notifySubjectLoaded(true)
            notifyEmptyResult(true)
        } else {
            _scheduleQuery = ""
            _filteredScheduleSubjects = _rawScheduleSubjects
        }
    }

    /**
     * In search mode the text is only stored for the next findAllSubjects call, while schedule
     * text is filtered at once.
     */
    override fun searchSubject(
        text: String,
        isSearch: Boolean,
        subjectHistorySettings: SubjectHistorySettings,
        filters: ScheduleSubjectFilters?
    ) {
        if (isSearch) {
            _searchQuery = text
        } else {
            _scheduleQuery = text
            if (text.isEmpty()) {
                _filteredScheduleSubjects = _rawScheduleSubjects
            } else {
                filterSubjectsIfNeeded(text, filters)
            }
        }
    }

    /**
     * An id of 0 sends a null subject to the update interactor, and ids with no matching subject
     * are ignored.
     */
    override fun updateSubject(id: Int) {
        if (id == 0) {
            updateSubject(null)
            return
        }
        val subject = getSubject(id)
        subject?.let {
            updateSubject(it)
        }
    }

    /**
     * Success reports the subject that was sent and failure reports null, so a failure looks the
     * same to the view as an update with null.
     */
    override fun updateSubject(subject: Subject?) {
        updateSubjectInteractor.uuid = uuid
        updateSubjectInteractor.subject = subject
        updateSubjectInteractor.execute(object : UpdateSubjectInteractor.Callback {
            override fun onSuccess() {
                notifySubjectUpdated(subject)
            }

            override fun onError() {
                notifySubjectUpdated(null)
            }
        })
    }

    private fun notifyEmptyResult(searchMode: Boolean) {
        view?.let {
            if (it.ready()) {
                it.notifyEmptyResults(searchMode)
            }
        }
    }

    private fun notifyError(errorMessage: ErrorMessage, isSearch: Boolean) {
        view?.let {
            if (it.ready()) {
                it.showError(errorMessage, isSearch)
            }
        }
    }

    private fun notifyInvalidToken() {
        view?.let {
            if (it.ready()) {
                it.notifyInvalidToken()
            }
        }
    }

    private fun notifyLoading(isSearch: Boolean) {
        view?.let {
            if (it.ready()) {
                it.showLoading(isSearch)
            }
        }
    }

    private fun notifySubjectLoaded(isSearch: Boolean) {
        view?.let {
            if (it.ready()) {
                it.showSubjectResults(isSearch)
            }
        }
    }

    private fun notifySubjectUpdated(subject: Subject?) {
        view?.let {
            if (it.ready()) {
                it.notifySubjectUpdated(subject)
            }
        }
    }

    /**
     * Same null and ready guard as the helpers above, but it runs any action.
     */
    private fun notifyView(action: (SubjectPresenter.SubjectsView) -> Unit) {
        view?.let {
            if (it.ready()) {
                action(it)
            }
        }
    }

    /**
     * _subjectTypes is never cleared, so types from earlier loads stay and each status is added
     * once.
     */
    private fun updateSubjectTypes(subjects: List<Subject>) {
        val patientStatusses = getPatientStatusFromSubjects(subjects)
        for (patientStatusFromSubject in patientStatusses) {
            addSubjectTypeAccordingToPatientStatus(patientStatusFromSubject)
        }
    }

    private fun addSubjectTypeAccordingToPatientStatus(status: String) {
        val containsPatientStatus = isPatientStatusInSubjectTypesList(status)
        if (!containsPatientStatus) {
            val patientType = getPatientTypeForPatientStatus(status)
            _subjectTypes.add(patientType)
        }
    }

    private fun isPatientStatusInSubjectTypesList(status: String) =
        _subjectTypes.any { it.original == status }


    private fun getPatientStatusFromSubjects(subjects: List<Subject>) = subjects
        .mapNotNull { it.patientStatus }
        .filter { !it.isBlank() }

    /**
     * A status missing from the dictionary gets a plain PatientType built from the raw status.
     */
    private fun getPatientTypeForPatientStatus(status: String): PatientType =
        _patientTypesList.firstOrNull { it.original == status } ?: PatientType(status)

    /**
     * The result is applied in a callback, and a failure empties the visible schedule list and
     * shows the empty state.
     */
    private fun filterSubjectsIfNeeded(query: String, subjectFilter: ScheduleSubjectFilters?) {
        FusedPatientFilter.filterSubjectIfNeededAsync(
            query,
            subjectFilter?.patientType?.original,
            this._rawScheduleSubjects,
            {
                if (it.isSuccess) {
                    // A successful null result counts as an empty list.
                    _filteredScheduleSubjects = it.getOrNull() ?: emptyList()
                    notifySubjectLoaded(false)
                }
                if (it.exceptionOrNull() != null) {
                    _filteredScheduleSubjects = emptyList()
                    notifyEmptyResult(false)
                }
            }
        )
    }

    override fun getPatientTypeOfSubject(subject: Subject): String {
        val status = subject.patientStatus
        return if (status != null && !status.isBlank()) {
            // A type with no formatted value gives an empty string.
            getPatientTypeForPatientStatus(status).formatted ?: ""
        } else {
            ""
        }
    }


    private fun loadPatientTypeDictionary() {
        val user = loadUserFromDatabase()
        val patientTypeDictionary = user?.userSettings?.patientTypeDictionary
        _patientTypesList = decodePatientTypesDictionary(patientTypeDictionary)
    }

    /**
     * Null or empty input gives an empty list; otherwise the text must be a JSON array of objects,
     * and kotlinx.serialization throws on malformed JSON or a different shape.
     */
    private fun decodePatientTypesDictionary(dictionary: String?): List<PatientType> {
        val results = mutableListOf<PatientType>()

        if (dictionary == null || dictionary.isEmpty()) {
            return results
        }

        val json = Json
        val jsonElement = json.parseToJsonElement(dictionary)

        val patientTypesJsonArray = jsonElement.jsonArray
        patientTypesJsonArray.forEach {
            val jsonObject = it.jsonObject
            results.add(decodePatientTypeJsonObject(jsonObject))
        }
        // Returns a read-only copy of the list.
        return results.toList()
    }

    private fun decodePatientTypeJsonObject(jsonObject: JsonObject): PatientType =
        Json.decodeFromJsonElement(PatientType.serializer(), jsonObject)

    private fun loadUserFromDatabase(): User? {
        val realm = Realm.getDefaultInstance()
        return loadValidUser(realm)
    }

    override fun currentSubject(): Subject? {
        var subject: Subject? = null
        try {
            // copyFromRealm detaches the subject so it can still be used after the realm is
            // closed; on any exception the error goes to the logger, if one is set, and null is
            // returned.
            Realm.getDefaultInstance().let { realm ->
                subject = getTaskQueue(realm, uuid)?.subject?.let {
                    realm.copyFromRealm(it)
                }
                realm.close()
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
        return subject
    }
}
