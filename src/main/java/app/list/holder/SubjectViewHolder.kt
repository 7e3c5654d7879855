/*
 * Binds rows of a subject picker in three forms: a "no subject" choice, an end-of-results marker
 * and a subject entry. Each bind sets the visibility of every child view and the row background,
 * since one recycled holder can switch between forms. A subject counts as in use only when it is
 * already in use and the list is selectable. An in-use subject gets the disabled spans, the in-use
 * colours and no check mark. Otherwise the check mark shows when the passed other subject has the
 * same alternativeId.
 */
package app.list.holder

import android.graphics.Color
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.TextSpans
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.speech.write.R
import java.text.SimpleDateFormat

class SubjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val leftTextView: TextView by lazy {
        itemView.findViewById(R.id.leftTextView)!!
    }

    private val rightTextView: TextView by lazy {
        itemView.findViewById(R.id.rightTextView)!!
    }

    private val subjectSelectedView: ImageView by lazy {
        itemView.findViewById(R.id.subjectSelectedView)!!
    }

    private val subjectStatusTextView: TextView by lazy {
        itemView.findViewById(R.id.subjectStatus)!!
    }

    fun bindNoSubject(
        position: Int,
        currentSubject: Subject?,
        noSubjectString: String,
        clickListener: View.OnClickListener
    ) {
        itemView.tag = position
        leftTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        leftTextView.text = noSubjectString
        rightTextView.visibility = View.INVISIBLE
        subjectStatusTextView.visibility = View.INVISIBLE
        itemView.setBackgroundColor(Color.TRANSPARENT)
        // With no current subject, this "no subject" row is the one that gets the check mark.
        if (currentSubject == null) {
            subjectSelectedView.visibility = View.VISIBLE
        } else {
            subjectSelectedView.visibility = View.INVISIBLE
        }
        itemView.setOnClickListener(clickListener)
    }

    fun bindEndOfResults(position: Int) {
        itemView.tag = position
        // bindSubject and bindNoSubject call setOnClickListener, which makes the row clickable
        // again when the holder is reused for those forms.
        itemView.isClickable = false
        leftTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        leftTextView.text = itemView.resources.getString(R.string.end_of_results)
        rightTextView.visibility = View.INVISIBLE
        subjectSelectedView.visibility = View.INVISIBLE
        subjectStatusTextView.visibility = View.INVISIBLE
        itemView.setBackgroundColor(Color.TRANSPARENT)
    }

    fun bindSubject(
        subject: Subject,
        isSelectable: Boolean,
        otherSubject: Subject?,
        admitDateSpan: TextAppearanceSpan,
        nameSpan: TextAppearanceSpan,
        dobVidSpan: TextAppearanceSpan,
        admitDateSpanDisabled: TextAppearanceSpan,
        nameSpanDisabled: TextAppearanceSpan,
        dobVidSpanDisabled: TextAppearanceSpan,
        inUseColor: Int,
        inUseTextColor: Int,
        dobDateFormat: SimpleDateFormat,
        dobParseDateFormat: SimpleDateFormat,
        admitDateFormat: SimpleDateFormat,
        patientType: String,
        clickListener: View.OnClickListener
    ) {
        // Unlike the other two binds, the tag holds the subject's hashCode rather than the list
        // position.
        itemView.tag = subject.hashCode()
        // Example: alreadyInUse true with isSelectable false gives false here, so the row keeps
        // its normal spans and colours.
        val subjectInUse = subject.alreadyInUse && isSelectable
        leftTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        leftTextView.text = TextSpans.buildSubjectHeader(
            subject,
            if (subjectInUse) admitDateSpanDisabled else admitDateSpan,
            if (subjectInUse) nameSpanDisabled else nameSpan,
            if (subjectInUse) dobVidSpanDisabled else dobVidSpan,
            dobDateFormat,
            dobParseDateFormat,
            admitDateFormat
        )
        rightTextView.visibility = View.VISIBLE
        rightTextView.text = subject.visitorId
        // Outside the in-use case, the visitor id takes the enabled name span's default colour.
        rightTextView.setTextColor(if (subjectInUse) inUseTextColor else nameSpan.textColor.defaultColor)
        // In-use rows never show the check mark, and with no other subject there is nothing to
        // compare.
        if (subjectInUse || otherSubject == null) {
            subjectSelectedView.visibility = View.INVISIBLE
        } else {
            subjectSelectedView.visibility =
                if (otherSubject.alternativeId == subject.alternativeId) View.VISIBLE else View.INVISIBLE
        }
        subjectStatusTextView.text = patientType
        // A blank patient type hides the label while INVISIBLE keeps its layout space.
        subjectStatusTextView.visibility =
            if (patientType.isBlank()) View.INVISIBLE else View.VISIBLE
        itemView.setOnClickListener(clickListener)
        itemView.setBackgroundColor(if (subjectInUse) inUseColor else Color.TRANSPARENT)
    }
}
