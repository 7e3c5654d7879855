/*
 * A bottom-sheet dialog for choosing a subject from either a date-filtered schedule list or a
 * paged text-search list. In onCreate it injects a SubjectPresenter and attaches itself as that
 * presenter's view. From then on the presenter holds the subject lists and query state. The dialog
 * calls the presenter's find and search methods, and the presenter calls back through showLoading,
 * showSubjectResults, notifyEmptyResults and showError to switch progress bars, refresh spinners,
 * empty texts and a sliding notice. Both list adapters read the presenter's lists live through
 * subjectAdapterListener. A chosen subject reaches the caller as a fragment result under TAG.
 * Custom entry and barcode scanning go through other dialogs whose outcome feeds back into
 * updateSubject.
 */
package com.garmevex.dictate.ui.dialog

import app.task.adapter.SubjectAdapter
import app.task.adapter.SubjectDataSource
import app.task.adapter.SubjectListMode
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import app.ui.helpers.animateFloat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.ScheduleSubjectFilters
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenter
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.speech.write.R
import app.ui.binding.*
import decoration.DividerDecoration
import app.di.task.SubjectComponent
import app.ui.input.setupEnterKey
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import io.tpro.views.custom.DateFilterView
import app.ui.keyboard.KeyboardHelper
import app.di.factories.SubjectModule
import app.navigation.removeResult
import app.navigation.setResult
import pager.PageTitleDelegate
import base.ComponentProvider
import app.reveal.RevealEvent
import ui.schedule.ScheduleFilterSheet
import app.util.AnalyticsHelper
import app.util.UserSettingsQueries
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

class SubjectDialog : BaseBottomDialog<DialogSubjectBinding>(), SubjectPresenter.SubjectsView {
    /**
     * Chooses patient-flavoured or client-flavoured strings for hints, tab titles and empty texts.
     * restoreArguments overwrites it, and getBoolean yields false when the key is absent.
     */
    private var medicalMode = true
    /**
     * Only written to the saved state, under the reveal-event key.
     */
    private var revealAnimationDone = false
    private var qrCodeEnabled = false
    private var disablePatientSearch = false
    private var disablePatientDateFilter = false
    /**
     * Reported to the base dialog through isTranslucent.
     */
    private var keepOpenOnBack = false
    /**
     * Schedule filter state passed to every findScheduleSubjects call. The filter sheet replaces
     * it whole, while the date view only mutates its date.
     */
    private var filters = ScheduleSubjectFilters()

    // Words containing a digit are left as typed.
    private val digitPattern = Regex(".*\\d.*")

    /**
     * Set by subjectComponent.inject at the start of onCreate. Any use before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var subjectPresenter: SubjectPresenter

    /**
     * Resolved on first use, which is the first custom-subject request. Both casts throw
     * ClassCastException unless the parent is a NavHostFragment whose primary navigation fragment
     * is a RecorderFragment.
     */
    private val recorderPresenter by lazy {
        ((parentFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment as RecorderFragment)
                .recorderNavigator
    }

    /**
     * Built once per dialog instance, from the app-wide component found through this fragment.
     */
    private val subjectComponent by lazy {
        SubjectComponent.builder()
                .appComponent(ComponentProvider.from(this).appComponent())
                .subjectModule(SubjectModule())
                .build()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog. Only
     * the search debounce posts to it, so clearing all its callbacks cancels nothing else.
     */
    private val handler = Handler()

    /**
     * The duration is ignored and the dialog is dismissed at once.
     */
    override fun hideCard(duration: Long) {
        dismiss()
    }

    override fun isTranslucent() = keepOpenOnBack

    /**
     * The attach flag is ignored and the view is always inflated unattached.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogSubjectBinding =
            { inflater, container, _ ->
                DialogSubjectBinding.inflate(inflater, container, false)
            }

    /**
     * The presenter and hideNotice treat the dialog as ready only while the fragment is added to
     * an activity.
     */
    override fun ready() = isAdded

    /**
     * The adapter is notified before the list is hidden, so it drops stale rows. The empty text
     * then replaces the list of the given mode.
     */
    override fun notifyEmptyResults(searchMode: Boolean) {
        if (searchMode) {
            binding?.searchList?.adapter?.notifyDataSetChanged()
            binding?.searchList?.visibility = View.GONE
            binding?.searchEmptyText?.visibility = View.VISIBLE
            binding?.searchEmptyText?.setText(
                    if (medicalMode) R.string.no_patients else R.string.no_clients)
        } else {
            binding?.scheduleList?.adapter?.notifyDataSetChanged()
            binding?.scheduleList?.visibility = View.GONE
            binding?.scheduleEmptyText?.visibility = View.VISIBLE
            binding?.scheduleEmptyText?.setText(R.string.no_schedules)
        }
    }

    /**
     * Both spinners are stopped because the failing request may have come from either list; after
     * that the dialog closes.
     */
    override fun notifyInvalidToken() {
        stopRefreshing(false)
        stopRefreshing(true)
        viewModel.close()
    }

    /**
     * Only the schedule adapter learns the new selection. The subject, which may be null, is then
     * posted as this fragment's result under TAG before the dialog closes.
     */
    override fun notifySubjectUpdated(subject: Subject?) {
        val adapter = binding?.scheduleList?.adapter
        if (adapter is SubjectAdapter) {
            adapter.updateSelectedSubject(subject)
        }
        adapter?.notifyDataSetChanged()
        setResult(this,
                TAG, subject)
        viewModel.close()
    }

    /**
     * Progress and refresh stop for every error. Code 401 then returns, so no notice or dialog
     * appears. Connectivity-type codes and empty messages slide in the notice bar. Any other error
     * hides the bar and shows the message in an info dialog. For example, TIMEOUT with any text
     * shows the notice, while code 500 with "Server busy" shows a dialog.
     */
    override fun showError(errorMessage: ErrorMessage, searchMode: Boolean) {
        stopRefreshing(searchMode)
        hideProgress(searchMode)

        val code = errorMessage.code
        val message = errorMessage.message
        val exclude = arrayOf(TIMEOUT, NO_INTERNET_CONNECTION, IO_EXCEPTION, -1)

        if (code == 401) {
            return
        } else {
            when {
                errorMessage.code in exclude
                        || message.isEmpty() -> {
                    showNotice()
                }
                else -> {
                    hideNotice()
                    viewModel.showInfo(getString(R.string.warning),
                                    message)
                }
            }
        }
    }

    override fun showLoading(searchMode: Boolean) {
        showProgress(searchMode)
    }

    /**
     * The order is progress, notice, spinner, then the refresh listener. A list's pull-to-refresh
     * listener is therefore installed only once that list has returned results. Search results
     * also close the keyboard, and schedule results do not.
     */
    override fun showSubjectResults(searchMode: Boolean) {
        hideProgress(searchMode)
        hideNotice()
        stopRefreshing(searchMode)
        setupRefreshListeners(searchMode)
        if (searchMode) {
            binding?.searchEmptyText?.visibility = View.GONE
            binding?.searchList?.visibility = View.VISIBLE
            binding?.searchList?.adapter?.notifyDataSetChanged()
            dismissKeyboard()
        } else {
            binding?.scheduleList?.adapter?.notifyDataSetChanged()
            binding?.scheduleList?.visibility = View.VISIBLE
            binding?.scheduleEmptyText?.visibility = View.GONE
        }
    }

    /**
     * Injection must run before anything reads subjectPresenter. The time receiver is registered
     * on the activity and removed from it in onDestroy, so each dialog instance registers exactly
     * once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        subjectComponent.inject(this)
        super.onCreate(savedInstanceState)
        activity?.registerReceiver(timeChangeReceiver, timeChangeFilter)
        subjectPresenter.attachView(this)
    }

    override fun onDestroy() {
        activity?.unregisterReceiver(timeChangeReceiver)
        super.onDestroy()
    }

    /**
     * The keys written here are the ones restoreArguments reads back, and they must stay in step.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(RevealEvent.REVEAL_ANIMATION_DONE.key,
                revealAnimationDone)
        outState.putString("SubjectSearchText", subjectPresenter.searchQuery)
        outState.putString("uuid", subjectPresenter.uuid)
        outState.putBoolean("medicalMode", medicalMode)
        outState.putBoolean("qrCodeEnabled", qrCodeEnabled)
        outState.putBoolean("disablePatientSearch", disablePatientSearch)
        outState.putBoolean("disablePatientDateFilter", disablePatientDateFilter)
        super.onSaveInstanceState(outState)
    }

    /**
     * ADJUST_NOTHING lets the keyboard overlay the sheet instead of resizing it. The arguments are
     * restored first because the setup steps read medicalMode and qrCodeEnabled. The closing
     * refreshSearch runs while tab 0 is selected, so it issues the first schedule load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onViewCreated(view, savedInstanceState)

        // Analytics.
        AnalyticsHelper.logScreenView(activity,
                "Subject screen")

        restoreArguments(savedInstanceState)
        setupListeners()
        setupTabs()
        setupRecyclerViews()
        updateAddButton()
        refreshSearch()
    }

    /**
     * Arguments are applied first and saved state second, so after recreation the saved values for
     * uuid, search text and the four flags win.
     */
    private fun restoreArguments(savedInstanceState: Bundle?) {
        arguments?.getString("uuid")?.let {
            subjectPresenter.uuid = it
        }
        arguments?.let {
            medicalMode = it.getBoolean("medicalMode")
            qrCodeEnabled = it.getBoolean("qrCodeEnabled")
            qrCodeEnabled = it.getBoolean("qrCodeEnabled")
        }
        savedInstanceState?.getString("SubjectSearchText")?.let {
            subjectPresenter.searchQuery = it
        }

        savedInstanceState?.getString("uuid")?.let {
            subjectPresenter.uuid = it
        }

        savedInstanceState?.let {
            medicalMode = it.getBoolean("medicalMode")
            qrCodeEnabled = it.getBoolean("qrCodeEnabled")
            disablePatientSearch = it.getBoolean("disablePatientSearch")
            disablePatientDateFilter = it.getBoolean("disablePatientDateFilter")
        }
    }

    /**
     * disablePatientSearch is read again from the arguments here, so the arguments value takes
     * effect. When it is true, the search page is removed and the tabs are hidden. The early
     * return then skips installing tab titles and the tab listener, which leaves only the schedule
     * UI.
     */
    private fun setupTabs() {
        disablePatientSearch = arguments?.getBoolean("disablePatientSearch", false) ?: false
        if (disablePatientSearch) {
            showScheduleSearch()
            binding?.searchPage?.visibility = View.GONE
            binding?.viewPager?.removeView(binding?.searchPage)
            binding?.viewPager?.adapter?.notifyDataSetChanged()
            binding?.tabLayout?.visibility = View.GONE
            return
        }

        binding?.tabLayout?.setupWithViewPager(binding?.viewPager, true)
        // Position 0 is the schedule page and position 1 the search page. Any other position, or a
        // missing context, yields an empty title.
        binding?.viewPager?.setDelegate(object : PageTitleDelegate {
            override fun getTitle(position: Int): String {
                return when (position) {
                    0 -> context?.getString(R.string.schedule) ?: ""
                    1 -> context?.getString(
                            if (medicalMode) R.string.search else R.string.clients) ?: ""
                    else -> ""
                }
            }
        })

        binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // setText on the search field fires the text watcher, which schedules a debounced
            // search for the restored query. If there is no stored query, refreshSearch resets the
            // tab instead.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> showScheduleSearch()

                    1 -> { // Patients tab.
                        val searchText = subjectPresenter.searchQuery
                        binding?.filterButton?.visibility = View.GONE
                        binding?.searchButton?.visibility = View.VISIBLE
                        binding?.searchEditText?.setText(searchText)
                        if (binding?.searchEditText?.text.isNullOrEmpty()) {
                            refreshSearch()
                        } else {
                            binding?.searchList?.visibility = View.VISIBLE
                            binding?.clearSearchButton?.visibility = View.VISIBLE
                            binding?.searchEmptyText?.visibility = View.GONE
                        }
                        binding?.searchEditText?.setHint(resources.getString(if (medicalMode)
                            R.string.search_patient
                        else
                            R.string.search_client))
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Without an activity the method returns before creating adapters. Both lists share one
     * divider decoration instance.
     */
    private fun setupRecyclerViews() {
        val context = activity ?: return
        val patientItemDecoration = DividerDecoration(context,
                R.drawable.recycler_view_settings_divider,
                resources.getDimensionPixelOffset(R.dimen.settings_divider_distance))

        binding?.scheduleList?.addItemDecoration(patientItemDecoration)
        binding?.searchList?.addItemDecoration(patientItemDecoration)

        binding?.scheduleList?.adapter = createSubjectAdapter(context, subjectAdapterListener,
                SubjectListMode.SCHEDULE)

        binding?.searchList?.adapter = createSubjectAdapter(context, subjectAdapterListener,
                SubjectListMode.SEARCH)
        // This loads the next page when scrolling down brings the last item into view. For
        // example, with the first visible item at 15, 6 children and 21 items, 15 + 6 >= 21
        // triggers a load. The searchSubjectsLoading guard prevents a second request while one is
        // in flight. Paging passes false as the first argument, while fresh searches pass true.
        binding?.searchList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) { // Load with end of list reach.
                    val layoutManager = binding?.searchList?.layoutManager as LinearLayoutManager? ?: return
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    val totalItemCount = layoutManager.itemCount
                    val visibleItemCount = layoutManager.childCount

                    if (!subjectPresenter.searchSubjectsLoading &&
                            pastVisibleItems + visibleItemCount >= totalItemCount) {
                        subjectPresenter.findAllSubjects(false,
                                UserSettingsQueries.getSubjectHistorySettings())
                    }
                }
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        binding?.toolbar?.setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
        binding?.toolbar?.setNavigationOnClickListener { v ->
            dismissKeyboard()
            viewModel.close()
        }

        // The button is disabled for 500 ms so that a fast double tap cannot open two filter
        // sheets.
        binding?.filterButton?.setOnClickListener { button ->
            button.isEnabled = false
            val sheet = ScheduleFilterSheet.newInstance(
                    filters, subjectPresenter.subjectTypes)
            sheet.setOnFiltersChangeListener(filterListener)
            sheet.show(this@SubjectDialog.childFragmentManager,
                    "filter_schedule_subject")
            try {
                Handler().postDelayed({ button.isEnabled = true }, 500)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
        // This local reads only the arguments and shadows the field of the same name.
        val disablePatientDateFilter = arguments?.getBoolean(
                "disablePatientDateFilter", false) ?: false
        // Each day change stores the date into filters and reloads the schedule. INVISIBLE keeps
        // the view's layout space when the date filter is turned off, whereas GONE would collapse
        // it.
        if (!disablePatientDateFilter) {
            binding?.dateFilter?.visibility = View.VISIBLE
            binding?.dateFilter?.setOnDayUpdateListener(object : DateFilterView.OnDayUpdateListener {
                override fun onDayUpdated(newDate: Date) {
                    filters.date = newDate
                    subjectPresenter.findScheduleSubjects(true,
                            UserSettingsQueries.getSubjectHistorySettings(), filters)
                }
            })
        } else {
            binding?.dateFilter?.visibility = View.INVISIBLE
        }

        // The button is re-enabled after 700 ms, which blocks repeated taps from opening several
        // custom-subject dialogs.
        binding?.customSubjectButton?.setOnClickListener { v ->
            binding?.customSubjectButton?.isEnabled = false
            binding?.customSubjectButton?.postDelayed({
                binding?.customSubjectButton?.isEnabled = true
            }, 700)
            showCustomSubjectDialog(subjectPresenter.currentSubject())
        }

        // This button is GONE on the schedule tab but is still clicked through the enter key,
        // which then reloads the schedule. On the search tab, an empty query shows the empty state
        // without asking the presenter.
        binding?.searchButton?.setOnClickListener { v ->
            val searchView = isSearchTabSelected
            if (!searchView) {
                subjectPresenter.findScheduleSubjects(true,
                        UserSettingsQueries.getSubjectHistorySettings(), filters)
            } else if (binding?.searchEditText?.text.isNullOrEmpty()) {
                notifyEmptyResults(searchView)
            } else {
                subjectPresenter.findAllSubjects(true,
                        UserSettingsQueries.getSubjectHistorySettings())
            }
        }

        binding?.clearSearchButton?.setOnClickListener { v -> refreshSearch() }

        binding?.searchEditText?.apply {
            hint = resources.getString(if (medicalMode)
                R.string.search_schedule
            else
                R.string.search_client)
            // Input is capped at 1000 characters.
            setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(1000)))
            inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

            // Each edit cancels the pending search and posts a new one 500 ms later, so only the
            // last edit within that window triggers a search. For example, quickly typing "abc"
            // gives one search for "abc". The trimmed text is what gets searched, and the raw text
            // is what gets capitalized.
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int,
                                           count: Int) {
                    val s = sequence.toString().trim()
                    binding?.clearSearchButton?.visibility = if (sequence.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    this@SubjectDialog.handler.removeCallbacksAndMessages(null)
                    this@SubjectDialog.handler.postDelayed(SearchRunnable(
                            sequence, s),
                            500L)
                }

                override fun beforeTextChanged(charSequence: CharSequence?,
                                               start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
            // performClick works even while the search button is GONE, so enter always goes
            // through the button's logic.
            setupEnterKey(this) {
                binding?.searchButton?.performClick()
                dismissKeyboard()
            }

            // The check uses searchSubjects whatever the selected tab. Losing focus with no search
            // results shows the empty text, and every other case hides it.
            setOnFocusChangeListener { v, isFocused ->
                if (!isFocused && subjectPresenter.searchSubjects.isEmpty()) {
                    binding?.searchEmptyText?.visibility = View.VISIBLE
                } else {
                    binding?.searchEmptyText?.visibility = View.GONE
                }
            }
        }

        // Returning false leaves the touch unconsumed, so scrolling and row clicks still work; the
        // only side effect is hiding the keyboard.
        binding?.scheduleList?.setOnTouchListener { view: View, ev: MotionEvent ->
            dismissKeyboard()
            false
        }
        binding?.searchList?.setOnTouchListener { view: View, ev: MotionEvent ->
            dismissKeyboard()
            false
        }

        // Listener on QR code button.
        binding?.qrCodeButton?.setOnClickListener { openBarcodeScanner() }
    }

    /**
     * This runs on every showSubjectResults and replaces the previous listener each time. A search
     * refresh only reloads when search results already exist, while a schedule refresh always
     * reloads, both only while the fragment is added.
     */
    private fun setupRefreshListeners(searchMode: Boolean) {
        if (searchMode) {
            binding?.searchRefresh?.setColorSchemeResources(
                    R.color.progressBarPrimary,
                    R.color.colorAccentSecondary,
                    R.color.colorAccentQuaternary)

            binding?.searchRefresh?.setOnRefreshListener {
                if (isAdded && !subjectPresenter.searchSubjects.isEmpty()) {
                    subjectPresenter.findAllSubjects(true,
                            UserSettingsQueries.getSubjectHistorySettings())
                }
            }
        } else {
            binding?.scheduleRefresh?.setColorSchemeResources(
                    R.color.progressBarPrimary,
                    R.color.colorAccentSecondary,
                    R.color.colorAccentQuaternary)

            binding?.scheduleRefresh?.setOnRefreshListener {
                if (isAdded) {
                    subjectPresenter.findScheduleSubjects(true,
                            UserSettingsQueries.getSubjectHistorySettings(), filters)
                }
            }
        }
    }

    /**
     * The compact-mode setting and the current subject are read once, when the adapter is created.
     * Each text span has a disabled counterpart, along with background and text colours for
     * disabled rows.
     */
    private fun createSubjectAdapter(context: Activity, listener: SubjectDataSource,
                                     mode: SubjectListMode): SubjectAdapter {
        return SubjectAdapter(mode, listener,
                UserSettingsQueries.isCompactMode(),
                context.resources.getString(R.string.no_subject),
                subjectPresenter.currentSubject(), subjectClickListener,
                admitDateSpan = TextAppearanceSpan(context,
                        R.style.SubjectTopField),
                nameSpan = TextAppearanceSpan(context,
                        R.style.SubjectName),
                dobVidSpan = TextAppearanceSpan(context,
                        R.style.SubjectBottomField),
                admitDateSpanDisabled = TextAppearanceSpan(context,
                        R.style.SubjectTopFieldDisabled),
                nameSpanDisabled = TextAppearanceSpan(context,
                        R.style.SubjectNameDisabled),
                dobVidSpanDisabled = TextAppearanceSpan(context,
                        R.style.SubjectBottomFieldDisabled),
                primaryColor = ContextCompat.getColor(context,
                        R.color.disabledSubjectBackground),
                secondaryColor = ContextCompat.getColor(context,
                        R.color.disabledSubjectTextColor))
    }

    /**
     * A null binding compares false, so callers fall back to schedule behaviour.
     */
    private val isSearchTabSelected: Boolean
        get() = binding?.tabLayout?.selectedTabPosition == 1

    /**
     * This reads the filters field rather than any parameter, and ignores the date. A filter set
     * that differs only in date therefore counts as default and hides the summary.
     */
    private val isDefaultFilter: Boolean
        get() = filters.patientType == null && filters.listType == null

    /**
     * The clicked row's tag is cast to Int and passed to the presenter. A tag of any other type
     * throws ClassCastException.
     */
    private val subjectClickListener = View.OnClickListener { v ->
        subjectPresenter.updateSubject(v.tag as Int)
    }

    /**
     * When the new filters carry a date, no reload is issued here and the date goes to the date
     * filter view instead. Without a date, the schedule reloads at once.
     */
    private val filterListener = object : ScheduleFilterSheet.OnFiltersChangeListener {
        override fun onFiltersChanged(newFilters: ScheduleSubjectFilters) {
            filters = newFilters
            updateFilterSummary(filters)
            if (filters.date != null) {
                binding?.dateFilter?.setCurrentDate(filters.date!!)
            } else {
                subjectPresenter.findScheduleSubjects(true,
                        UserSettingsQueries.getSubjectHistorySettings(), filters)
            }
        }
    }

    private fun updateFilterSummary(filters: ScheduleSubjectFilters) {
        if (isDefaultFilter) {
            hideFilterSummary()
        } else {
            showFilterSummary(filters)
        }
    }

    private fun showFilterSummary(filters: ScheduleSubjectFilters) {
        // Setting isSelected is what lets a marquee-style TextView scroll.
        binding?.filterSummary?.let { summary ->
            summary.isSelected = true
            summary.text = formatFilterLabel(filters)
            summary.visibility = View.VISIBLE
        }
    }

    private fun hideFilterSummary() {
        binding?.filterSummary?.visibility = View.GONE
    }

    /**
     * patientType P alone gives P's formatted text, listType L alone gives L, and both give "P |
     * L". Both being null returns null, but this is only reached when at least one is set.
     */
    private fun formatFilterLabel(filters: ScheduleSubjectFilters): String? {
        return if (filters.patientType == null) {
            filters.listType
        } else if (filters.listType == null) {
            filters.patientType!!.formatted
        } else {
            "${filters.patientType!!.formatted} | ${filters.listType}"
        }
    }

    /**
     * The adapters hold no copies, so every count and item lookup reads the presenter's current
     * lists.
     */
    private val subjectAdapterListener = object : SubjectDataSource {
        override fun getSubjectLabel(subject: Subject): String {
            return subjectPresenter.getPatientTypeOfSubject(subject)
        }

        // True while fewer items are loaded than the server total, for example 20 loaded of 57.
        override fun hasSubjects(): Boolean {
            return subjectPresenter.searchSubjects.size <
                    subjectPresenter.searchSubjectsCount
        }

        override fun getSubjectCount(type: SubjectListMode): Int {
            val subjects = when (type) {
                SubjectListMode.SCHEDULE -> subjectPresenter.scheduleSubjects
                SubjectListMode.SEARCH -> subjectPresenter.searchSubjects
            }
            return subjects.size
        }

        // An out-of-range position returns null instead of throwing.
        override fun getSubjectAt(type: SubjectListMode, position: Int): Subject? {
            val subjects = when (type) {
                SubjectListMode.SCHEDULE -> subjectPresenter.scheduleSubjects
                SubjectListMode.SEARCH -> subjectPresenter.searchSubjects
            }
            return subjects.getOrNull(position)
        }
    }

    /**
     * Any earlier CustomSubjectDialog result is cleared first, so a stale one is not redelivered.
     * The callback closes this dialog for every result and updates the subject only on Success.
     */
    private fun showCustomSubjectDialog(subject: Subject?) {
        removeResult(this, CustomSubjectDialog.TAG)
        recorderPresenter.showCustomSubjectDialog(
                subject, medicalMode, qrCodeEnabled, this) { result ->
            viewModel.close()
            when (result) {
                is CustomSubjectDialog.Companion.Result.Success -> {
                    subjectPresenter.updateSubject(result.subject)
                }
            }
        }
    }

    /**
     * The previous scanner result is cleared first. A scanned string closes the scanner and opens
     * the custom-subject dialog prefilled with a Subject built from that string.
     */
    private fun openBarcodeScanner() {
        removeResult(this, CameraReaderDialog.CLASS_NAME)
        viewModel.showCameraReaderDialog(viewLifecycleOwner = this,
                observer = Observer<String> { barCodeQrValue ->
                    viewModel.close()
                    showCustomSubjectDialog(Subject(barCodeQrValue))
                })
    }

    // Capitalizes the first letter of every word without digits; returns true when the text was changed.
    private fun capitalizeWords(text: String, editText: EditText?): Boolean {
        if (editText == null) {
            return false
        }
        var changed = false
        // Splitting on single spaces and dropping empty pieces collapses runs of spaces when the
        // text is rejoined. For example, "john  smith 3b" becomes "John Smith 3b" with changed set
        // to true, while "John Smith" is left untouched and returns false.
        val words = text.split(" ").filter { it.isNotEmpty() }.map { word ->
            var result = word
            if (!digitPattern.matches(word)) {
                val first = word[0]
                if (first.isLowerCase()) {
                    // Locale.ROOT keeps the upper-casing independent of the device language.
                    result = word.replaceRange(0, 1, first.toString().uppercase(Locale.ROOT))
                    changed = true
                }
            }
            result
        }
        if (changed) {
            // setText fires the text watcher again, so a fresh debounced search is posted. On that
            // pass nothing is left to capitalize, and the search proceeds.
            editText.setText(words.joinToString(" "))
            // The cursor moves to the end, where setText would otherwise leave it at the start.
            editText.setSelection(editText.length())
        }
        return changed
    }

    /**
     * The runnable keeps the trimmed text as it was when posted, and checks the selected tab only
     * when it runs.
     */
    private inner class SearchRunnable(private val sequence: CharSequence?,
                                       private val searchField: String) : Runnable {
        override fun run() {
            // Nothing happens once the view has been destroyed.
            binding?.searchEditText ?: return
            // When capitalization rewrote the field, the search is skipped because the rewrite has
            // already queued another run.
            if (capitalizeWords(sequence.toString(), binding?.searchEditText)) {
                return
            }
            subjectPresenter.searchSubject(searchField,
                    isSearchTabSelected,
                    UserSettingsQueries.getSubjectHistorySettings())
        }
    }

    private fun updateAddButton() {
        // The QR button needs both the camera setting and the qrCodeEnabled flag from the
        // arguments or saved state.
        if (UserSettingsQueries.isCameraEnabled() && qrCodeEnabled) {
            binding?.qrCodeButton?.visibility = View.VISIBLE
        } else {
            binding?.qrCodeButton?.visibility = View.GONE
        }
    }

    private fun showScheduleSearch() {
        val searchText = subjectPresenter.scheduleQuery
        binding?.filterButton?.visibility = View.VISIBLE
        binding?.searchButton?.visibility = View.GONE
        // refreshSearch clears the field and, since the schedule tab is selected, reloads the
        // schedule. The stored schedule query is restored only afterwards, and setting it fires a
        // debounced search.
        refreshSearch()
        binding?.searchEditText?.setText(searchText)
        binding?.searchEditText?.hint = resources.getString(if (medicalMode)
            R.string.search_schedule
        else
            R.string.search_client)
    }

    private fun refreshSearch() {
        dismissKeyboard()

        // The presenter's state for the current tab is invalidated before the field is cleared.
        // Clearing the field fires the text watcher, so a debounced search with empty text
        // follows.
        subjectPresenter.invalidateSearch(isSearchTabSelected)
        if (isSearchTabSelected) {
            binding?.searchEmptyText?.setText(
                    if (medicalMode) R.string.patient_search_hint
                    else R.string.client_search_hint)
            binding?.clearSearchButton?.visibility = View.GONE
            binding?.searchEditText?.setText("")
            binding?.searchEmptyText?.visibility = View.VISIBLE
        } else {
            binding?.clearSearchButton?.visibility = View.GONE
            binding?.searchEditText?.setText("")
            subjectPresenter.findScheduleSubjects(true,
                    UserSettingsQueries.getSubjectHistorySettings(), filters)
        }
    }

    private fun dismissKeyboard() {
        // The keyboard is only hidden while the fragment is attached and the search field still
        // exists.
        if (isAdded && binding?.searchEditText != null) {
            KeyboardHelper.hideKeyboard(this)
        }
    }

    private fun showProgress(searchMode: Boolean) {
        if (isAdded) {
            if (searchMode) {
                binding?.searchProgress?.visibility = View.VISIBLE
            } else {
                binding?.scheduleProgress?.visibility = View.VISIBLE
            }
        }
    }

    private fun hideProgress(searchMode: Boolean) {
        if (isAdded) {
            if (searchMode) {
                binding?.searchProgress?.visibility = View.GONE
            } else {
                binding?.scheduleProgress?.visibility = View.GONE
            }
        }
    }

    private fun stopRefreshing(searchMode: Boolean) {
        // A missing search refresh layout ends the call even in schedule mode.
        binding?.searchRefresh ?: return
        if (searchMode) {
            if (isAdded && binding?.searchRefresh?.isRefreshing == true) {
                binding?.searchRefresh?.setRefreshing(false)
            }
        } else {
            if (isAdded && binding?.scheduleRefresh?.isRefreshing == true) {
                binding?.scheduleRefresh?.setRefreshing(false)
            }
        }
    }

    private fun showNotice() {
        // The guard on INVISIBLE keeps a notice that is already showing from being animated again.
        // post waits for layout so that height is measured. The notice and the schedule list then
        // slide down by that height, for example 0 to 48 px over 250 ms.
        if (binding?.noticeText?.visibility == View.INVISIBLE) {
            binding?.noticeText?.post {
                if (isAdded) {
                    val noticeHeight = binding?.noticeText?.height?.toFloat() ?: return@post
                    binding?.noticeText?.visibility = View.VISIBLE
                    animateFloat(0F, noticeHeight,
                            duration = 250L,
                            interpolator = FastOutSlowInInterpolator()) {
                        binding?.noticeText?.translationY = it
                        binding?.scheduleRefresh?.translationY = it
                    }
                }
            }
        }
    }

    private fun hideNotice() {
        // The animation starts from the current offset, so a half-finished slide reverses without
        // a jump. The view becomes INVISIBLE only at the end, which lets showNotice's check pass
        // next time.
        if (binding?.noticeText?.visibility == View.VISIBLE) {
            binding?.noticeText?.post {
                if (ready()) {
                    val noticeY = binding?.noticeText?.translationY ?: return@post
                    animateFloat(noticeY, 0F,
                            duration = 250L,
                            interpolator = FastOutSlowInInterpolator(),
                            doneCallback = {
                                if (isAdded) {
                                    binding?.noticeText?.visibility = View.INVISIBLE
                                }
                            }) {
                        binding?.noticeText?.translationY = it
                        binding?.scheduleRefresh?.translationY = it
                    }
                }
            }
        }
    }

    /**
     * A clock or time-zone change moves the date filter to the current time and tells the user.
     * ACTION_TIME_TICK is also in the filter, but it matches no branch and is ignored.
     */
    private val timeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action ?: return) {
                Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED -> {
                    binding?.dateFilter?.setCurrentDate(Date())
                    notifyDayChanged()
                }
            }
        }
    }

    private fun notifyDayChanged() {
        viewModel.showInfo(getString(R.string.warning),
                        getString(R.string.day_changed))
    }

    companion object {
        /**
         * A single filter instance is shared by every dialog instance.
         */
        private val timeChangeFilter = IntentFilter()
                .apply {
                    addAction(Intent.ACTION_TIME_TICK)
                    addAction(Intent.ACTION_TIMEZONE_CHANGED)
                    addAction(Intent.ACTION_TIME_CHANGED)
                }

        /**
         * Key for the subject result posted in notifySubjectUpdated.
         */
        val TAG: String = SubjectDialog::class.java.name
    }
}
