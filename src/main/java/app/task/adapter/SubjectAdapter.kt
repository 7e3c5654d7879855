/*
 * Lists subjects from a SubjectDataSource, led by a fixed row for choosing no subject and usually
 * closed by an end-of-results row. Each subject is fetched for the adapter's mode with the adapter
 * position shifted back by one. It is then bound with the current selection, enabled and disabled
 * span sets, colours and three shared date formats, so the holder can mark and style the row. The
 * selection lives in selectedSubject, which callers read and replace, but replacing it does not
 * refresh any rows.
 */
package app.task.adapter

import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.SubjectViewHolder
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.speech.write.R
import java.text.SimpleDateFormat
import java.util.Locale

class SubjectAdapter(
    private val type: SubjectListMode,
    private val subjectAdapterDataSource: SubjectDataSource,
    private val showAdmitDate: Boolean,
    private val noSubject: String,
    private var selectedSubject: Subject?,
    private val clickListener: View.OnClickListener,
    private val admitDateSpan: TextAppearanceSpan,
    private val nameSpan: TextAppearanceSpan,
    private val dobVidSpan: TextAppearanceSpan,
    private val admitDateSpanDisabled: TextAppearanceSpan,
    private val nameSpanDisabled: TextAppearanceSpan,
    private val dobVidSpanDisabled: TextAppearanceSpan,
    private val primaryColor: Int,
    private val secondaryColor: Int,
) : RecyclerView.Adapter<SubjectViewHolder>() {

    /**
     * The formats use the default locale for month names; they are created once and shared by
     * every bound holder.
     */
    private val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("dd-MMM-yyyy | HH:mm a", Locale.getDefault())
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
        // The 0 case is checked first, so when getItemCount is 1 the only row is the no-subject
        // row, not end-of-results.
        when (position) {
            0 -> holder.bindNoSubject(
                position,
                selectedSubject,
                noSubject,
                clickListener,
            )
            itemCount - 1 -> holder.bindEndOfResults(position)
            else -> {
                // Position 1 maps to the data source's index 0; a null subject leaves the holder
                // as it was.
                subjectAdapterDataSource.getSubjectAt(type, position - 1)?.let { item ->
                    holder.bindSubject(
                        item,
                        showAdmitDate,
                        selectedSubject,
                        admitDateSpan,
                        nameSpan,
                        dobVidSpan,
                        admitDateSpanDisabled,
                        nameSpanDisabled,
                        dobVidSpanDisabled,
                        primaryColor,
                        secondaryColor,
                        dateFormat,
                        isoDateFormat,
                        dateTimeFormat,
                        subjectAdapterDataSource.getSubjectLabel(item),
                        clickListener,
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
        // getItemViewType returns the position, so only position 0 inflates the no-subject layout,
        // and every other row, end-of-results included, uses the subject layout.
        val layoutId = if (viewType == NO_SUBJECT_TYPE) {
            R.layout.adapter_no_subject
        } else {
            R.layout.adapter_subject
        }
        val view: View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return SubjectViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Example: 3 subjects in SCHEDULE give 5 rows, with the no-subject row at 0, subjects at 1
        // to 3 and end-of-results at 4. A zero count gives only the no-subject row, and SEARCH
        // with hasSubjects true adds just one row to the count.
        return if (subjectAdapterDataSource.getSubjectCount(type) == 0) 1 else if (type == SubjectListMode.SEARCH && subjectAdapterDataSource.hasSubjects()) subjectAdapterDataSource.getSubjectCount(type) + 1 else subjectAdapterDataSource.getSubjectCount(type) + 2
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun getSelectedSubject(): Subject? {
        return selectedSubject
    }

    /**
     * Only stores the subject; rows on screen keep the old selection until the caller notifies the
     * adapter.
     */
    fun updateSelectedSubject(subject: Subject?) {
        selectedSubject = subject
    }

    companion object {
        private const val NO_SUBJECT_TYPE = 0
    }
}
