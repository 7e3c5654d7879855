/*
 * Renders task notes drawn entirely from a TaskNoteSource: the count and each note are asked of
 * the source on every call, so the source owns the data and its order. All holders share one click
 * listener, one UTC calendar and one time formatter, which are passed into each bind.
 */
package app.task.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.TaskNoteViewHolder
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.speech.write.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TaskNoteAdapter(private val collector: TaskNoteSource, private val userString: String) : RecyclerView.Adapter<TaskNoteViewHolder?>()
{
    private val timeFormat = SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.getDefault())
    private val calendar by lazy { Calendar.getInstance().apply { timeZone = TimeZone.getTimeZone("UTC") } }
    private val clickListener = View.OnClickListener { view -> onItemClick(view) }

    private fun onItemClick(view: View)
    {
        // Clicks whose view tag is missing or is not an Int are ignored.
        if ((view.tag != null) && (view.tag is Int)) collector.onNoteClicked(view.tag as Int)
    }

    override fun onBindViewHolder(holder: TaskNoteViewHolder, position: Int)
    {
        val note = collector.getNote(position)
        // A null note leaves the recycled holder showing whatever it last bound.
        if (note != null) holder.bind(note, calendar, timeFormat, userString)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskNoteViewHolder
    {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_note, parent, false)
        return TaskNoteViewHolder(inflate, clickListener)
    }

    override fun getItemCount(): Int
    {
        return collector.getCount()
    }
}
