/*
 * Gives the views of DialogSubjectBinding a second set of names, one read-only extension property
 * per view. Each getter is evaluated on every read and just returns the binding's own property, so
 * nothing is stored or copied, and both names always reach the same view. Each declared type must
 * be the binding field's type or a supertype of it for the line to compile.
 */
package app.ui.binding

import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.tpro.views.custom.DateFilterView
import io.tpro.views.custom.KeyboardEditText

/*
 * The names SubjectDialog reads the views of dialog_subject under, each the binding's view of that
 * role.
 */
val DialogSubjectBinding.clearSearchButton: ImageButton get() = imageButtonCancel
/**
 * customSubjectButton is typed as Button, so callers using this name see only Button members, even
 * where newSubjectButton is declared as a narrower type.
 */
val DialogSubjectBinding.customSubjectButton: Button get() = newSubjectButton
val DialogSubjectBinding.dateFilter: DateFilterView get() = dateFilterView
val DialogSubjectBinding.filterButton: AppCompatButton get() = buttonScheduleFilter
val DialogSubjectBinding.filterSummary: AppCompatTextView get() = filterLabelView
val DialogSubjectBinding.noticeText: TextView get() = offlineModeView
/**
 * qrCodeButton and cameraReaderButton are one FloatingActionButton; a listener or visibility
 * change set through either name affects the same view.
 */
val DialogSubjectBinding.qrCodeButton: FloatingActionButton get() = cameraReaderButton
val DialogSubjectBinding.scheduleEmptyText: AppCompatTextView get() = textViewScheduleEmpty
val DialogSubjectBinding.scheduleList: RecyclerView get() = scheduleRecyclerView
val DialogSubjectBinding.scheduleProgress: ProgressBar get() = progressBarSchedule
val DialogSubjectBinding.scheduleRefresh: SwipeRefreshLayout get() = scheduleSwipeRefreshLayout
val DialogSubjectBinding.searchButton: AppCompatButton get() = buttonSearch
val DialogSubjectBinding.searchEditText: KeyboardEditText get() = editTextInputSearch
val DialogSubjectBinding.searchEmptyText: AppCompatTextView get() = textViewSearchEmpty
val DialogSubjectBinding.searchList: RecyclerView get() = searchRecyclerView
val DialogSubjectBinding.searchPage: ConstraintLayout get() = constraintLayoutParentSearch
val DialogSubjectBinding.searchProgress: ProgressBar get() = progressBarSearch
val DialogSubjectBinding.searchRefresh: SwipeRefreshLayout get() = searchSwipeRefreshLayout
