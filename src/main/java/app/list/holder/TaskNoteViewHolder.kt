/*
 * Binds one note row. bind shows the draft's sending or retry state on a text view styled as a
 * button, builds a header from the author and the creation time, and fills in the content. The
 * click listener given to the constructor is attached to the whole row once, and a row with a
 * draft carries that draft's id as its tag. The Calendar and date format come from the caller and
 * are reused across binds.
 */
package app.list.holder

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus
import com.garmevex.speech.write.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TaskNoteViewHolder(view : View, clickListener : View.OnClickListener) : RecyclerView.ViewHolder(view) {
    private val headerTextView : TextView by lazy { itemView.findViewById<TextView>(R.id.headerTextView)!!}
    private val contentTextView : TextView by lazy { itemView.findViewById<TextView>(R.id.contentTextView)!!}
    private val tryAgainFakeButton : TextView by lazy { itemView.findViewById<TextView>(R.id.tryAgainFakeButton)!!}

    init {
        itemView.setOnClickListener(clickListener)
    }

    /**
     * Changes the caller's calendar in place and returns that same instance.
     */
    private fun setCalendarTime(calendar: Calendar, date : Date) : Calendar {
        calendar.time = date
        return calendar
    }

    /**
     * Undoes both visible states, since a recycled row may still be pulsing from an upload.
     */
    private fun resetTryAgainButton()
    {
        tryAgainFakeButton.alpha = 1f
        tryAgainFakeButton.clearAnimation()
        tryAgainFakeButton.visibility = View.GONE
    }

    fun bind(taskNote : TaskNote, calendar: Calendar, dateFormat : SimpleDateFormat, userString : String) {

        val tagDraft = taskNote.draft
        if (tagDraft != null)
        {
            // the draft id is kept as the item's tag
            itemView.tag = tagDraft.id
        }

        val draft = taskNote.draft
        if (draft != null)
        {
            // A failed draft shows a still retry label, and clearAnimation stops any pulse left
            // over from an uploading state.
            if (draft.status == TaskNoteDraftStatus.ERROR.value) {
                tryAgainFakeButton.setText(R.string.try_again)
                tryAgainFakeButton.visibility = View.VISIBLE
                tryAgainFakeButton.clearAnimation()
            }else if (draft.status == TaskNoteDraftStatus.UPLOADING.value) {
                tryAgainFakeButton.setText(R.string.sending)
                tryAgainFakeButton.visibility = View.VISIBLE

                // The label fades from full to half opacity over 500 ms and back, repeating until
                // the animation is cleared.
                tryAgainFakeButton.startAnimation(AlphaAnimation(1f, .5f).apply {
                    repeatCount = Animation.INFINITE
                    repeatMode = Animation.REVERSE
                    duration = 500
                })

            }else
            {
                resetTryAgainButton()
            }
        }else
        {
            resetTryAgainButton()
        }

        // Without createdAt, the header is left empty.
        headerTextView.text = ""
        taskNote.createdAt?.let { date ->
            val checkerCalendar = setCalendarTime(calendar, date)
            // Reading the time back yields the same instant that was just set.
            val takenDateOfNote = checkerCalendar.time

            val header = StringBuilder()
            // Example: a user with an empty name and id 7, with userString "User", gives "User 7",
            // so the header reads "User 7 - " followed by the formatted date.
            taskNote.user?.let {
                if (it.name.isNotEmpty())
                {
                    header.append(it.name)
                }else
                {
                    header.append(userString).append(" ").append(it.id)
                }
            }

            // The dash is added only when an author comes before the date, so a note without a
            // user shows only the date.
            if (header.isNotEmpty())
            {
                header.append(" - ")
            }

            header.append(dateFormat.format(takenDateOfNote))

            headerTextView.text = header
        }

        contentTextView.text = taskNote.content
    }
}
