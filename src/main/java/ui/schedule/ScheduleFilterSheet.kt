package ui.schedule

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.navigation.DialogNavigator
import app.task.adapter.PatientTypeAdapter
import app.ui.binding.ScheduleSubjectFilterBinding
import app.util.UserSettingsQueries
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garmevex.dictate.rules.domain.model.PatientType
import com.garmevex.dictate.rules.domain.model.ScheduleSubjectFilters
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import java.util.Date

/**
 * Bottom sheet for filtering the schedule subject list.
 */
class ScheduleFilterSheet : BottomSheetDialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so every use is null-safe.
     */
    private var binding: ScheduleSubjectFilterBinding? = null

    /**
     * Listener for receiving filter change events.
     */
    interface OnFiltersChangeListener {
        /**
         * Provides filter values to the listener.
         *
         * @param patientFilters Filter values to be accessed by the listener.
         */
        fun onFiltersChanged(patientFilters: ScheduleSubjectFilters)
    }

    /**
     * Listener to receive notification when filters have been changed using the bottom sheet.
     */
    private var listener: OnFiltersChangeListener? = null

    companion object {
        /**
         * Creates a [ScheduleFilterSheet] bottom sheet object.
         */
        fun newInstance(
            initialFiltersSchedule: ScheduleSubjectFilters,
            subjectTypes: List<PatientType>,
        ): ScheduleFilterSheet {
            // Initial values travel in the arguments bundle so they are restored when the fragment
            // is recreated.
            val sheet = ScheduleFilterSheet()

            val args = Bundle()
            with(args) {
                // The date key is written only for a non-null date.
                initialFiltersSchedule.date?.let {
                    putLong(DateLong, it.time)
                }
                putString(ListType, initialFiltersSchedule.listType)
                putParcelable(PatientType, initialFiltersSchedule.patientType)

                // A Bundle stores arrays, not lists, so the types are converted here and back in
                // onViewCreated.
                putParcelableArray(PatientTypes, subjectTypes.toTypedArray())
            }

            sheet.arguments = args
            return sheet
        }

        /**
         * Key for list type in a bundle.
         */
        private const val ListType = "initialFiltersListType"

        /**
         * Key for subject type in a bundle.
         */
        private const val PatientType = "initialFiltersSubjectType"

        private const val DateLong = "initialFiltersDate"

        /**
         * Key of subject types in a bundle.
         */
        private const val PatientTypes = "subjectsType"
    }

    /**
     * Stays empty until onViewCreated reads it from the arguments.
     */
    private var patientTypes: List<PatientType> = emptyList()

    /**
     * Filter values for the schedule subject list
     */
    private val filters by lazy {
        ScheduleSubjectFilters().also {
            arguments?.apply {
                if (containsKey(DateLong)) it.date = Date(getLong(DateLong))
                it.listType = getString(ListType)
                it.patientType = getParcelable(PatientType)
            }
        }
    }

    /**
     * Resolved on first use. Throws ClassCastException if the sheet is hosted by any activity
     * other than HomeActivity.
     */
    val viewModel: DialogNavigator by lazy { (activity as HomeActivity).router }

    /**
     * Attempts to apply filters and dismiss the filter sheet.
     */
    private fun applyFilters() {
        // Without a registered listener, nothing is reported.
        listener?.onFiltersChanged(filters)
        dismiss()
    }

    /**
     * Resets filter values and updates callback listener.
     */
    private fun resetFilters() {
        // Reset moves the date to the current time, not to no date. The labels are refreshed
        // before the listener is told.
        filters.apply {
            listType = null
            patientType = null
            date = Date()
        }
        updateFilterLabels()
        listener?.onFiltersChanged(filters)
        dismiss()
    }

    /**
     * Attaches callbacks to ui controls.
     */
    private fun bindClickListeners() {
        binding?.textViewClose?.setOnClickListener { onCancelClick() }
        binding?.textViewClear?.setOnClickListener { onResetClick() }
        binding?.relativeLayoutListType?.setOnClickListener { onListTypeClick() }
        binding?.relativeLaytoutSubjectType?.setOnClickListener { onPatientTypeClick() }
        binding?.buttonApplyFilter?.setOnClickListener { onApplyClick() }
    }

    /**
     * Callback for clicking the cancel button. Dismisses the bottom sheet.
     */
    private fun onCancelClick() {
        dismiss()
    }

    /**
     * Callback for clicking the reset button. Resets all filters.
     */
    private fun onResetClick() {
        resetFilters()
    }

    /**
     * Callback for clicking on the list type layout. Attempts to show a list type filter dialog.
     */
    private fun onListTypeClick() {
        showListTypeDialog()
    }

    /**
     * Callback for clicking on the subject type layout. Attempts to show a subject type filter dialog.
     */
    private fun onPatientTypeClick() {
        // With no types to choose from, an error title and description go to saveCredentials
        // instead of opening an empty dialog.
        if (patientTypes.isEmpty()) {
            with(viewModel) {
                saveCredentials(
                    getString(R.string.error_title_no_patient_type_list),
                    getString(R.string.error_description_no_patient_type_list)
                )
            }
            return
        }
        showPatientTypeDialog()
    }

    /**
     * Callback for clicking the apply button. Attempts to apply filters and dismiss the filter sheet.
     */
    private fun onApplyClick() {
        applyFilters()
    }

    /**
     * @return the selected subject type text or the default prompt.
     */
    private fun getPatientTypeText() = if (filters.patientType != null) {
        // The `!!` is needed because a mutable property is not smart-cast after the null check
        // above.
        filters.patientType!!.formatted
    } else {
        getString(R.string.select_subject_subject_type)
    }

    /**
     * Shows a dialogue for updating the list type
     */
    private fun showListTypeDialog() {
        // requireContext throws once the fragment is detached, so the dialog is skipped then.
        if (!isAdded) {
            return
        }

        val adapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.option_dialog_schedule_subject_filter
        )
        val filteredList = UserSettingsQueries.getPatientList()
        adapter.addAll(filteredList)

        AlertDialog.Builder(requireContext(), R.style.AppDialog)
            .setTitle(R.string.select_list)
            .setNegativeButton(R.string.close) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
            .setAdapter(adapter) { dialog: DialogInterface, position: Int ->
                val selectedItem = adapter.getItem(position)
                filters.listType = selectedItem
                updateFilterLabels()
                dialog.dismiss()
            }
            .show().getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.urgent_state_color))
    }

    /**
     * Shows a dialog of available subject types.
     */
    private fun showPatientTypeDialog() {
        if (!isAdded) {
            return
        }
        val adapter = PatientTypeAdapter(
            requireContext(),
            R.layout.option_dialog_schedule_subject_filter,
            patientTypes
        )

        AlertDialog
            .Builder(requireContext(), R.style.AppDialog)
            .setTitle(R.string.select_subject_subject_type)
            .setNegativeButton(R.string.close) { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }
            .setAdapter(adapter) { dialog: DialogInterface, position: Int ->
                val selected = adapter.getItem(position)
                filters.patientType = selected
                updateFilterLabels()

                dialog.dismiss()
            }
            .show()
            .getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.urgent_state_color))
    }

    /**
     * Updates all labels associated with filters.
     */
    private fun updateFilterLabels() {
        // When the view is gone this does nothing, but the filter values are still kept.
        binding?.apply {
            textViewSubjectTypeValue.text = getPatientTypeText()
            textViewListTypeValue.text = filters.listType
                ?: getString(R.string.select_subject_list_type)
        }
    }

    /**
     * @param onScheduleSubjectFiltersChange Listener that receives event when filter values are changed.
     */
    fun setOnFiltersChangeListener(onScheduleSubjectFiltersChange: OnFiltersChangeListener) {
        listener = onScheduleSubjectFiltersChange
    }

    /**
     * Initialize fragment view ui.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScheduleSubjectFilterBinding.inflate(inflater, container, false)
        // Just assigned above, so it cannot be null here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references held past the view's lifetime.
        binding = null
    }

    /**
     * Fragment initializations.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()

        arguments?.getParcelableArray(PatientTypes)?.let {
            patientTypes = it.filterIsInstance<PatientType>()
        }

        // Runs after binding so the labels show the filters from the arguments.
        updateFilterLabels()

    }
}
