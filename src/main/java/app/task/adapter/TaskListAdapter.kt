/*
 * Flattens task query results into one list for display. Tasks are grouped under a header for each
 * distinct UTC calendar day of their creation time, and a count row is added at the end.
 * updateTasks rebuilds the items and dates lists from scratch and then redraws everything. Binding
 * uses the number of headers stored on each task item to turn a list position into the task's own
 * index. The same items list is exposed to the sticky-header handler.
 */
package app.task.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.HeaderViewHolder
import app.list.holder.TaskViewHolder
import app.settings.item.CountSettingItem
import app.settings.item.HeaderSettingItem
import app.settings.item.SettingItem
import app.settings.item.TaskSettingItem
import app.callback.ItemClickListener
import app.callback.TaskActionCallback
import app.util.UserSettingsQueries
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.speech.write.R
import io.realm.RealmResults
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

class TaskListAdapter(
    private val context:Context,
    private val taskClickListener: TaskActionCallback,
    private val approvalTaskClickListener: ItemClickListener,
    private val titleSpan: TextAppearanceSpan,
    private val numberSpan: TextAppearanceSpan,
    private val empty:String,
    private val tryAgain:String,
    private val processing:String,
    private val buffering:String,
    private val pending:String,
    private val unavailableAudio:String,
    private val today:String
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

    /**
     * Holds headers, tasks and the final count row in display order.
     */
    private val items = mutableListOf<SettingItem>()
    /**
     * Holds the UTC-midnight dates that already have a header, used to detect the first task of
     * each day.
     */
    private val dates = mutableListOf<Date>()

    /**
     * Both formatters use UTC, so dates are shown on the same UTC day boundaries used for
     * grouping.
     */
    private val dayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val verticalPadding = context.resources.getDimension(R.dimen.task_vertical_text_padding)
    private val isCompact = UserSettingsQueries.isPlatformSupported()
    private val isAccessible = UserSettingsQueries.isTaskAttachmentsEnabled()

    private fun getTodayMidnightUtc(): Calendar {
        // Get today's date at midnight UTC
        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getTimeZone("UTC")
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal
    }

    private fun setToUtcMidnight(calendar: Calendar, date: Date): Calendar {
        // Mutates and returns the calendar passed in, so callers that hold the same instance also
        // see the new date.
        calendar.time = date
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar
    }

    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        // Compares era, year and day of year, so equal instants are not required.
        return cal1[Calendar.ERA] == cal2[Calendar.ERA] && cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    override fun getAdapterData(): MutableList<SettingItem> {
        return items
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateTasks(newTasks: RealmResults<Task>) {
        // Both lists are cleared, so each call replaces the previous data completely.
        dates.clear()
        items.clear()
        val todayUtc = getTodayMidnightUtc()
        // cal is reused for every task, which avoids creating a calendar per task.
        val cal = getTodayMidnightUtc()
        val todayDate = Date(org.threeten.bp.Instant.now().toEpochMilli());
        // Same instance as cal, so it follows the date of the task being processed
        val todayUtcm1 = setToUtcMidnight(cal, todayDate)
        val df = SimpleDateFormat.getDateInstance().apply { timeZone = TimeZone.getTimeZone("UTC") }
        for (task in newTasks) {
            // Invalid tasks are skipped and get no row.
            if (!task.isValid) continue
            task.createdAt?.let { createdAt ->
                val date = setToUtcMidnight(cal, createdAt).time
                // Because dates are normalized to midnight, two tasks on the same UTC day produce
                // equal Date values. A day that has already been seen adds no new header, even if
                // it comes back later in the results.
                if (!dates.contains(date)) {
                    dates.add(date)
                    // The label is today when the task's UTC day equals the current UTC day;
                    // otherwise it is the formatted date.
                    items.add(HeaderSettingItem(if (isSameDay(todayUtc, todayUtcm1)) today else df.format(date)))
                }
            }
            // Stores how many headers have been added so far, including this task's header. A task
            // with no createdAt gets no header of its own but still stores the current count.
            items.add(TaskSettingItem(dates.size, task))
        }
        items.add(CountSettingItem())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A missing item falls back to type 0, which creates a task row.
     */
    override fun getItemViewType(index: Int): Int {
        val item = items.getOrNull(index)
        return item?.type ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items.getOrNull(position)?.let { item ->
            if (item.type == HEADER && item is HeaderSettingItem) {
                (holder as? HeaderViewHolder)?.setTitle(item.title)
            } else if (item is TaskSettingItem) {
                (holder as? TaskViewHolder)?.let {
                    // A null or invalid task leaves the holder as it was last bound.
                    val task = item.task ?: return
                    if (!task.isValid) return
                    // Subtracting the header count gives the task's index among tasks only. For
                    // example, in [header, task, task, header, task, count], the task at position
                    // 4 stores 2 and gets index 2.
                    val adapterIndex = position - item.position
                    it.setClickListeners(adapterIndex, taskClickListener, approvalTaskClickListener)
                    it.bind(
                        enableNotes = isCompact,
                        showAttachmentsIcon = isAccessible,
                        index = adapterIndex,
                        position = position,
                        task = task,
                        photoSize = verticalPadding,
                        titleSpan = titleSpan,
                        numberSpan = numberSpan,
                        simpleDateFormat = dayFormat,
                        birthDateFormat = timestampFormat,
                        empty = empty,
                        tryAgain = tryAgain,
                        buffering = buffering,
                        pending = pending,
                        unavailableAudio = unavailableAudio,
                        processing = processing)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> {
                var v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_header, parent, false)
                HeaderViewHolder(v)
            }
            FOOTER -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_footer, parent, false)
                // The footer row reuses the header holder with its own layout and is never bound.
                HeaderViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_draft, parent, false)
                TaskViewHolder(v, transparentBackground = true, callback = null)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Each id is the row's position.
        return position.toLong()
    }

    companion object {
        private const val HEADER = 1
        private const val FOOTER = 2
    }
}
