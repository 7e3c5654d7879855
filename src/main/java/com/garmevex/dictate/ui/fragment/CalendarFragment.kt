/*
 * Lets the user pick a date range on a calendar and returns it to the screen that opened this one.
 * onCreate reads an optional starting range from the arguments. The calendar layout is then
 * inflated off the main thread into its container; once bound, it is switched to range selection,
 * preselected with that range and capped at today. The confirm button turns the first and last
 * selected days into a CalendarRangeUpdated result, or null when nothing is selected, under
 * className, and then dismisses. calendarBinding is set only by the inflation callback and is
 * cleared in onDestroyView.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import app.navigation.setResult
import app.ui.binding.CalendarFragmentBinding
import app.ui.binding.CalendarViewBinding
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import base.BaseBindingFragment
import com.garmevex.speech.write.R
import java.io.Serializable
import org.threeten.bp.LocalDate

class CalendarFragment : BaseBindingFragment<CalendarFragmentBinding>() {

    /**
     * Stays null unless both argument dates are present; it is used only to preselect days.
     */
    private var selectedRange: ClosedRange<LocalDate>? = null
    /**
     * Null until the async inflation callback runs, so a confirm tap before then reads no selected
     * days and returns a null result.
     */
    private var calendarBinding: CalendarViewBinding? = null

    // Always inflates without attaching to the parent
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> CalendarFragmentBinding =
        { inflater, parent, _ -> CalendarFragmentBinding.inflate(inflater, parent, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also { args ->
            val start = args.getSerializable("dateRangeStart") as LocalDate?
            val end = args.getSerializable("dateRangeEndInclusive") as LocalDate?
            if (start != null && end != null) {
                // If only one of the two keys is present, selectedRange stays null and nothing is
                // preselected.
                selectedRange = start..end
            }
        }
    }

    /**
     * Clean up view binding
     */
    override fun onDestroyView() {
        // Cleared before super so the binding does not keep the destroyed calendar view alive.
        calendarBinding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCalendarView()
        setupToolbar()
        setupConfirmButton()
    }

    private fun setupCalendarView() {
        // If the fragment has no activity, the calendar is never inflated and calendarBinding stays null.
        AsyncLayoutInflater(activity ?: return).inflate(
            R.layout.view_calendar,
            binding?.calendarViewContainer
        ) { view, _, rootView ->
            this.calendarBinding = CalendarViewBinding.bind(view)
            // The async inflater does not attach the view, so it is added here by hand; with a
            // null container the view is bound but never shown.
            rootView?.addView(view)
            (view as? MaterialCalendarView)?.also(this@CalendarFragment::applySelection)
        }
    }

    private fun setupConfirmButton() {
        binding?.calendarCompleteButton?.setOnClickListener {
            // CalendarDay months count from zero, hence the + 1: month 0 becomes January (1).
            val start = calendarBinding?.calendarView?.selectedDates?.firstOrNull()?.let { date ->
                LocalDate.of(date.year, date.month + 1, date.day)
            }
            // With one day picked, first and last are the same element, so start equals end and a
            // one-day range is returned.
            val end = calendarBinding?.calendarView?.selectedDates?.lastOrNull()?.let { date ->
                LocalDate.of(date.year, date.month + 1, date.day)
            }
            // An empty selection still sets a result, with null as its value, before dismissing.
            if (start == null && end == null) {
                setResult(className, null)
                navigator().dismiss()
                return@setOnClickListener
            }
            if (start != null && end != null) {
                setResult(className, CalendarRangeUpdated(start, end))
            }
            navigator().dismiss()
        }
    }

    private fun applySelection(view: MaterialCalendarView) {
        // The range mode is set here: material-calendarview 1.4.3 has no layout attribute for it.
        view.selectionMode = MaterialCalendarView.SELECTION_MODE_RANGE
        selectedRange?.also {
            // LocalDate months start at 1, hence the - 1: monthValue 3 (March) becomes CalendarDay
            // month 2.
            view.selectRange(
                CalendarDay.from(it.start.year, it.start.monthValue - 1, it.start.dayOfMonth),
                CalendarDay.from(it.endInclusive.year, it.endInclusive.monthValue - 1, it.endInclusive.dayOfMonth)
            )
        }
        // Days after today become unselectable: the filter is over past tasks.
        view.state().edit().setMaximumDate(
            CalendarDay.today()
        ).commit()
    }
    
    private fun setupToolbar() {
        binding?.toolbar?.also {
            it.setNavigationIcon(
                R.drawable.abc_ic_ab_back_material_fragment
            )
            it.setNavigationOnClickListener {
                // Leaves without calling setResult, unlike the confirm button.
                navigator().dismiss()
            }
        }
    }

    companion object {

        val className = CalendarFragment::class.java.name

    }

    /**
     * Serializable so it can be passed as a result value; its property names match the argument
     * keys read in onCreate.
     */
    data class CalendarRangeUpdated(
        val dateRangeStart: LocalDate,
        val dateRangeEndInclusive: LocalDate
    ): Serializable
}
