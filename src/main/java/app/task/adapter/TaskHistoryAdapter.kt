/*
 * Builds a day-grouped task history list and runs a one-second playback counter for the row whose
 * audio plays. setTasks flattens valid tasks into header, task and footer items that
 * getItemViewType, onCreateViewHolder and onBindViewHolder read by numeric type. Binding a task
 * row reports every tenth task to the end-of-list listener and calls updatePlayback, which starts,
 * pauses or stops a Handler loop from the task's play/pause status. Each tick adds a second and
 * rebinds the playing row, which feeds the new elapsed time back through updatePlayback. The same
 * item list backs the sticky header handler.
 */
package app.task.adapter

import android.content.Context
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.holder.HeaderViewHolder
import app.list.holder.TaskViewHolder
import app.list.holder.TaskHistoryViewHolder
import app.list.holder.TaskHistoryFooterViewHolder
import app.callback.ItemClickListener
import app.callback.TaskActionCallback
import listener.EndOfListListener
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import app.settings.item.CountSettingItem
import app.settings.item.HeaderSettingItem
import app.settings.item.SettingItem
import app.settings.item.SpacerSettingItem
import app.settings.item.TaskSettingItem
import app.util.UserSettingsQueries
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.speech.write.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TaskHistoryAdapter(private val context: Context, private val taskClickListener: TaskActionCallback, private val approvalTaskClickListener: ItemClickListener, private val taskHistoryListener: EndOfListListener, private val callback: TaskCallback, private val titleSpan: TextAppearanceSpan, private val numberSpan: TextAppearanceSpan, private val createdAtSpan: TextAppearanceSpan, private val empty: String, private val buffering: String, private val unavailableAudio: String, private val today: String, private val compact: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder?>(), StickyHeaderHandler
{
    private val items = mutableListOf<SettingItem>()
    private val dates = mutableListOf<Date>()
    // Holds adapter positions whose upload animation was running when their view detached, so it
    // can be resumed on reattach.
    private val animatedPositions = mutableListOf<Int>()
    // playingTaskId picks the row that shows elapsed time while paused; playingPosition decides
    // which row controls the counter and is rebound on each tick.
    private var playingTaskId = -1
    private var playingPosition = -1

    private val dayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val shortFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val format = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val statusTexts: Map<String, String>
    private val textPadding: Float
    private lateinit var counterHandler: Handler
    private lateinit var counterRunnable: Runnable
    private var counterRunning = false
    private var durationMs = 0L
    private var elapsedMs = 0L
    private var paused = false

    // getIdentifier returns 0 for a missing name and getString(0) throws, so every listed key
    // except the first must exist as a string resource or construction fails.
    init
    {
        // Each status key is looked up as a string resource of the same name, except "new"
        statusTexts = listOf("new", "draft", "author_p", "pending", "wip", "edit", "edit_p", "review",
                "review_p", "processing", "processing_p", "wfa", "wfsa", "store", "store_p", "completed", "deleted",
                "rejected").mapIndexed { index, status ->
            if (index == 0) status to getContext().getString(R.string.new_status)
            else status to getContext().getString(getContext().resources.getIdentifier(status, "string", getContext().packageName))
        }.toMap()
        textPadding = context.resources .getDimension(R.dimen.task_vertical_text_padding)
    }

    private fun utcToday(): Calendar
    {
        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getTimeZone("UTC")
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal
    }

    // Moves the calendar to midnight UTC of the given instant and returns the same instance, so
    // callers reusing one calendar see it change.
    private fun setUtcDay(cal: Calendar, date: Date): Calendar
    {
        cal.time = date
        cal.timeZone = TimeZone.getTimeZone("UTC")
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal
    }

    private fun isSameDay(date1: Calendar, date2: Calendar): Boolean
    {
        return (date1.get(Calendar.ERA) == date2.get(Calendar.ERA)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR))
    }

    private fun startCounter()
    {
        counterRunning = true
        // The no-argument Handler binds to the calling thread's Looper; startCounter is reached
        // from binding, so the loop runs on the main thread.
        counterHandler = Handler()
        counterRunnable = Runnable { tickCounter(this) }
        counterHandler.postDelayed(counterRunnable, 1000)
    }


    private fun tickCounter(adapterVal: TaskHistoryAdapter)
    {
        // Example: durationMs 3500 gives durationSec 3, so ticks at 1, 2 and 3 seconds run and the
        // third stops the loop; a duration of 0 stops after the first tick.
        adapterVal.elapsedMs += 1000
        // Rebinding this row runs updatePlayback, which pushes the new elapsedMs into the holder.
        adapterVal.notifyItemChanged(adapterVal.playingPosition)
        val elapsedSec = (adapterVal.elapsedMs / 1000).toInt()
        val durationSec = (adapterVal.durationMs / 1000).toInt()
        if (!adapterVal.counterRunning
                        || elapsedSec >= durationSec)
        {
            adapterVal.counterRunning = false
        }
        else
                adapterVal.counterHandler.postDelayed(adapterVal.counterRunnable, 1000)
    }

    private fun stopCounter()
    {
        // The guard keeps removeCallbacks from touching the lateinit fields before startCounter
        // has created them.
        if (counterRunning)
        {
            counterRunning = false
            counterHandler.removeCallbacks(counterRunnable)
        }
    }

    private fun updatePlayback(position: Int, task: Task, holder: TaskHistoryViewHolder)
    {
        when (task.playPauseStatus)
        {
            PlayPauseStatus.INIT.value, PlayPauseStatus.PLAYBACK_ERROR.value ->
            {
                // Only the row that owns the counter resets it; other rows reporting INIT leave it
                // running.
                if (playingPosition == position)
                {
                    elapsedMs = 0
                    stopCounter()
                }
            }

            PlayPauseStatus.PLAYING.value ->
            {
                // A different row started playing, so the old counter is dropped and this row
                // becomes the owner with a fresh count.
                if (playingPosition != position)
                {
                    stopCounter()
                    paused = false
                    playingTaskId = task.id
                    playingPosition = position
                    elapsedMs = 0
                }
                else
                        holder.setPlaybackPosition(elapsedMs)

                // Starts the loop when none is running; after a pause the shown position stays at
                // elapsedMs instead of jumping to 0.
                if (!counterRunning)
                {
                    counterRunning = true
                    durationMs = task.audioMeta?.duration?.toLong() ?: 0
                    if (!paused) holder.setPlaybackPosition(0)
                    paused = false
                    startCounter()
                }
            }

            PlayPauseStatus.PAUSED.value ->
            {
                // Matched by task id, so the paused time still shows if the row has moved.
                if (playingTaskId == task.id) holder.setPlaybackPosition(elapsedMs)
                if (playingPosition == position)
                {
                    // Stopping without resetting elapsedMs lets the next PLAYING bind continue the
                    // count.
                    paused = true
                    stopCounter()
                }
            }
        }
    }

    private val isFlagPrimary: Boolean by lazy { UserSettingsQueries.isPlatformSupported() }

    private val isFlagSecondary: Boolean by lazy { UserSettingsQueries.isTaskAttachmentsEnabled() }

    // Returns the live list, so the sticky header handler sees the same positions the adapter
    // binds.
    override fun getAdapterData(): MutableList<SettingItem>
    {
        return items
    }

    fun setTasks(newTasks: List<Task>, endOfResults: Boolean)
    {
        // Rebuilds from scratch; an empty newTasks leaves the list with no rows and no footer.
        dates.clear()
        items.clear()
        val currCal = utcToday()
        val itemCal = utcToday()
        // Same instance as itemCal, so it holds the day of the task being checked
        val now = setUtcDay(itemCal, Date(org.threeten.bp.Instant.now().toEpochMilli()))
        if (!newTasks.isEmpty())
        {
            for (task  in newTasks)
            {
                if (task.isValid())
                {
                    if (task.createdAt != null)
                    {
                        // Each day gets one header, placed at its first task; later tasks of that
                        // day stay where the input order puts them.
                        val day = setUtcDay(itemCal, task.createdAt!!).time
                        if (!dates.contains(day))
                        {
                            dates.add(day)
                            items.add(HeaderSettingItem(if (isSameDay(currCal, now)) today else shortFormat.format(day)))
                        }
                    }
                    // Stores the number of headers so far; onBindViewHolder subtracts it to get
                    // the task's index among tasks.
                    items.add(TaskSettingItem(dates.size, task))
                }
            }
            // Exactly one trailing item is added: the end-of-results footer or a spacer.
            if (endOfResults) items.add(CountSettingItem(R.string.end_of_results)) else items.add(SpacerSettingItem())
        }
        notifyDataSetChanged()
    }

    fun getContext(): Context
    {
        return context
    }

    override fun getItemCount(): Int
    {
        return items.size
    }

    override fun getItemViewType(position: Int): Int
    {
        // Out-of-range positions fall back to type 0, which onCreateViewHolder turns into a task
        // row.
        return items?.getOrNull(position)?.type ?: 0
    }

    fun clearData()
    {
        // Sends no change notification, so the view keeps its old rows until a later notify call.
        dates.clear()
        items.clear()
    }

    // Replaces the stored Task of every row whose id matches and returns the last matching
    // position, or 0 when none matches; the replacement is not notified.
    fun indexOfTask(task: Task): Int
    {
        var index = 0
        repeat (items.size) {
            val p = it
            if (items.get(p)?.type == 0)
            {
                if (items[p] is TaskSettingItem)
                {
                    with (items.get(p) as TaskSettingItem) {
                        if (this.task?.id == task.id)
                        {
                            this.task = task
                            index = p
                        }
                    }
                }
            }
        }
        return index
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        val item = items?.getOrNull(position)
        if (item != null)
        {
            if (item.type == 1 && item is HeaderSettingItem)
            {
                (holder as? HeaderViewHolder)?.setTitle(item.title)
                return
            }

            if (item.type == 2) (holder as? TaskHistoryFooterViewHolder)?.setTextFromResource((item as CountSettingItem).count)

            if (item is TaskSettingItem)
            {
                val taskHolder = holder as? TaskHistoryViewHolder
                if (taskHolder != null)
                {
                    val task = item.task
                    if (task != null)
                    {
                        if (!task.isValid()) return

                        // Example: the rows are header, task, task, task, header, task; the last
                        // task has position 5 and two headers above it, so taskPosition is 3.
                        var taskPosition = position - item.position

                        // Fires when the 10th, 20th and later tasks bind, passing 10, 20 and so on
                        // as the count reached.
                        if ((taskPosition + 1) % 10 == 0) taskHistoryListener.onEndReached(taskPosition + 1)

                        taskHolder.bindCallbacks(taskPosition, taskClickListener, approvalTaskClickListener)
                        taskHolder.bind(isFlagPrimary, isFlagSecondary, taskPosition, position, task, textPadding, titleSpan, numberSpan, dayFormat, format, empty, buffering, unavailableAudio, statusTexts, callback.getProgressListener())
                        updatePlayback(position, task, taskHolder)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        return when (viewType)
        {
            1 -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_header, parent, false))

            2 -> TaskHistoryFooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_history_footer, parent, false))

            3 -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_history_footer_loader, parent, false))

            else ->
            {
                TaskHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_history, parent, false), compact)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder)
    {
        if (holder is TaskViewHolder)
        {
            val position = holder.adapterPosition
            // Resumes the upload animation a detached holder left paused, once per saved position.
            if (!holder.isUploadAnimating() && animatedPositions.contains(position))
            {
                animatedPositions.remove(position)
                holder.setPlaying(true)
            }
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder)
    {
        if (holder is TaskViewHolder)
        {
            val position = holder.adapterPosition
            // Pauses a running upload animation when its view leaves the screen and remembers the
            // position for onViewAttachedToWindow.
            if (holder.isUploadAnimating() && !animatedPositions.contains(position))
            {
                holder.setPlaying(false)
                animatedPositions.add(position)
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemId(position: Int): Long
    {
        return position.toLong()
    }
}
