/*
 * Turns a Realm task result into a flat row list for a sticky-header RecyclerView: one date header
 * per distinct UTC day, one row per valid task and a closing count row, all rebuilt on each
 * submitTasks. Binding gives each TaskViewHolder its index among tasks along with shared spans,
 * formats and strings. updatePlaybackState then reconciles the row's play/pause status with a
 * one-second counter. Each tick rebinds the playing row, and that rebind pushes the elapsed time
 * into the holder, so binding and the Handler callbacks share playingPosition, elapsedMillis and
 * counterRunning. Attach and detach hooks call setPlaying on rows that leave the screen while an
 * upload animation runs.
 */
package app.task.adapter

import android.content.Context
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import app.list.holder.HeaderViewHolder
import app.list.holder.TaskViewHolder
import app.settings.item.CountSettingItem
import app.settings.item.HeaderSettingItem
import app.settings.item.SettingItem
import app.settings.item.TaskSettingItem
import app.callback.ItemClickListener
import app.callback.TaskActionCallback
import callback.BaseView
import app.util.UserSettingsQueries
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.speech.write.R
import io.realm.RealmResults
import org.threeten.bp.Instant
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TaskAdapter(
    private val context: Context,
    private val taskClickListener: TaskActionCallback,
    private val approvalTaskClickListener: ItemClickListener,
    private val callback: TaskCallback,
    private val playbackController: BaseView?,
    private val titleSpan: TextAppearanceSpan,
    private val numberSpan: TextAppearanceSpan,
    private val empty: String,
    private val tryAgain: String,
    private val processing: String,
    private val buffering: String,
    private val pending: String,
    private val unavailableAudio: String,
    private val today: String,
    private val showSwipeActions: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

    /**
     * All three formats and both calendars in buildRows use UTC, so headers and task dates group
     * by UTC day whatever the device's time zone.
     */
    private val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val shortDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Padding, in pixels, and both settings are read once at construction, so later setting
     * changes don't reach an existing adapter.
     */
    private val textPadding = context.resources.getDimension(R.dimen.task_vertical_text_padding)
    private val platformSupported = UserSettingsQueries.isPlatformSupported()
    private val taskAttachmentsEnabled = UserSettingsQueries.isTaskAttachmentsEnabled()

    private val rows = mutableListOf<SettingItem>()
    private val rowDates = mutableListOf<Date>()
    /**
     * Adapter positions of task rows that detached during an upload animation, waiting to be
     * resumed when they reattach.
     */
    private val dismissedPositions = mutableListOf<Int>()
    override fun getAdapterData(): List<SettingItem> = rows
    private var durationMillis = 0L
    private var elapsedMillis = 0L
    private var counterRunning = false
    private var playbackCompleted = false
    /**
     * -1 means no task or row is tracked yet.
     */
    private var playingTaskId = -1
    private var playingPosition = -1
    private lateinit var counterHandler: Handler
    private lateinit var counterRunnable: Runnable

    fun submitTasks(newTasks: RealmResults<Task>) {
        buildRows(newTasks.toList())
    }

    private fun buildRows(tasks: List<Task>) {
        rowDates.clear()
        rows.clear()
        val todayCalendar = getTodayCalendar()
        val scratch = getTodayCalendar()
        // startOfDay returns the calendar it is given, so todayStart follows scratch to each task's date below
        val todayStart = startOfDay(scratch, Date(Instant.now().toEpochMilli()))

        for (task in tasks) {
            // Invalidated Realm objects are skipped entirely, so they get neither a row nor a
            // header.
            if (!task.isValid()) continue

            task.createdAt?.let { date ->
                val taskDateTime = startOfDay(scratch, date).time
                // Headers are keyed by the task's UTC midnight. A day already seen gets no second
                // header even if its tasks are not next to each other, and a task without
                // createdAt gets no header.
                if (!rowDates.contains(taskDateTime)) {
                    rowDates.add(taskDateTime)
                    // todayStart now holds this task's day, so tasks created on the current UTC
                    // date get the today label and all others get the dd MMM yyyy form.
                    val dateString = if (isSameDay(todayCalendar, todayStart)) {
                        today
                    } else {
                        shortDateFormat.format(taskDateTime)
                    }
                    rows.add(HeaderSettingItem(dateString))
                }
            }

            // The stored number counts the headers added so far; onBindViewHolder subtracts it
            // from the row position to get the task's index.
            rows.add(TaskSettingItem(rowDates.size, task))
        }

        // Added even when no task passes, so getItemCount is at least 1.
        rows.add(CountSettingItem())
        notifyDataSetChanged()
    }

    private fun getTodayCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    private fun startOfDay(calendar: Calendar, date: Date): Calendar {
        calendar.time = date
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Compares era, year and day of year, ignoring the time of day.
     */
    private fun isSameDay(calendar: Calendar, calendar1: Calendar): Boolean {
        return calendar[Calendar.ERA] == calendar1[Calendar.ERA] &&
                calendar[Calendar.YEAR] == calendar1[Calendar.YEAR] &&
                calendar[Calendar.DAY_OF_YEAR] == calendar1[Calendar.DAY_OF_YEAR]
    }

    private fun startCounter() {
        counterRunning = true
        counterHandler = Handler()
        counterRunnable = Runnable { tickCounter() }
        counterHandler.postDelayed(counterRunnable, 1000L)
    }

    /**
     * Each tick rebinds the playing row, and its updatePlaybackState call pushes elapsedMillis
     * into the holder. With durationMillis 3500 the limit is 3 s: the ticks at 1000 and 2000 ms
     * post again, and the tick that reaches 3000 ms clears counterRunning. A zero duration stops
     * after one tick.
     */
    private fun tickCounter() {
        elapsedMillis += 1000L
        notifyItemChanged(playingPosition)
        val seconds = (elapsedMillis / 1000L).toInt()
        val durationInSeconds = (durationMillis / 1000L).toInt()
        if (counterRunning && seconds < durationInSeconds) {
            counterHandler.postDelayed(counterRunnable, 1000L)
        } else {
            counterRunning = false
        }
    }

    private fun stopCounter() {
        // The counterRunning check means the lateinit handler is only touched after startCounter
        // has set it.
        if (counterRunning) {
            counterRunning = false
            counterHandler.removeCallbacks(counterRunnable)
        }
    }

    private fun updatePlaybackState(position: Int, task: Task, taskHolder: TaskViewHolder) {
        val status = task.playPauseStatus
        // Init or error on the tracked row resets progress and halts the counter.
        if (status == PlayPauseStatus.INIT.value || status == PlayPauseStatus.PLAYBACK_ERROR.value) {
            if (playingPosition == position) {
                elapsedMillis = 0L
                stopCounter()
            }
        } else if (status == PlayPauseStatus.PLAYING.value) {
            // A different row that starts playing becomes the tracked one with progress reset; a
            // rebind of the tracked row, as each tick causes, just receives the elapsed time.
            if (playingPosition != position) {
                playingTaskId = task.id
                playingPosition = position
                elapsedMillis = 0L
            } else {
                taskHolder.setPlaybackPosition(elapsedMillis)
            }
            // Starting the counter takes audioMeta's duration as milliseconds, or 0 when it is
            // absent. playbackCompleted, set when the tracked row pauses, keeps a resumed row from
            // being reset to 0.
            if (!counterRunning) {
                counterRunning = true
                val audioMeta = task.audioMeta
                durationMillis = (audioMeta?.duration ?: 0).toLong()
                if (!playbackCompleted) {
                    taskHolder.setPlaybackPosition(0L)
                }
                startCounter()
            }
        } else if (status == PlayPauseStatus.PAUSED.value) {
            // A pause shows the stored elapsed time for the tracked task id, and a pause on the
            // tracked row stops the counter.
            if (playingTaskId == task.id) {
                taskHolder.setPlaybackPosition(elapsedMillis)
            }
            if (playingPosition == position) {
                playbackCompleted = true
                stopCounter()
            }
        }
    }

    /**
     * Only stores the values; the holder sees them on the next bind with PLAYING at the tracked
     * position or PAUSED for this task id.
     */
    fun setPlaybackProgress(taskId: Int, progressMillis: Long) {
        playingTaskId = taskId
        elapsedMillis = progressMillis
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Positions outside the rows fall back to type 0, which inflates the task layout.
     */
    override fun getItemViewType(position: Int): Int = rows.getOrNull(position)?.type ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        rows.getOrNull(i)?.let { settingItem ->
            when {
                // Header rows need type 1 as well as HeaderSettingItem; a task row given a
                // non-task holder is skipped.
                settingItem.type == 1 && settingItem is HeaderSettingItem -> {
                    (holder as? HeaderViewHolder)?.setTitle(settingItem.title)
                }
                settingItem is TaskSettingItem -> {
                    (holder as? TaskViewHolder)?.let { taskHolder ->
                        val task = settingItem.task ?: return
                        val validTask = task.isValid()
                        if (!validTask) return

                        // Example: for rows header, task, task, header, task, the last task has i
                        // 4 and a stored header count of 2, so taskIndex is 2, its place among the
                        // tasks.
                        val taskIndex = i - settingItem.position
                        taskHolder.setClickListeners(taskIndex, taskClickListener, approvalTaskClickListener)
                        taskHolder.bind(
                            platformSupported,
                            taskAttachmentsEnabled,
                            taskIndex,
                            i,
                            task,
                            textPadding,
                            titleSpan,
                            numberSpan,
                            dateFormat,
                            isoDateFormat,
                            empty,
                            tryAgain,
                            processing,
                            buffering,
                            pending,
                            unavailableAudio,
                            callback.getProgressListener(),
                        )
                        // Runs on every task bind, including the rebinds caused by counter ticks.
                        updatePlaybackState(i, task, taskHolder)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_header, parent, false)
                HeaderViewHolder(view)
            }
            // Type 2 reuses HeaderViewHolder with the footer layout; any other type builds a
            // TaskViewHolder.
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_footer, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_task, parent, false)
                TaskViewHolder(view, showSwipeActions, playbackController)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is TaskViewHolder) {
            val position = holder.adapterPosition
            // A row remembered as detached mid-upload gets setPlaying(true) once it returns and no
            // longer reports an upload animation.
            if (!holder.isUploadAnimating() && dismissedPositions.contains(position)) {
                dismissedPositions.remove(position)
                holder.setPlaying(true)
            }
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is TaskViewHolder) {
            val position = holder.adapterPosition
            // Each position is recorded once, and only while its upload animation is running.
            if (holder.isUploadAnimating() && !dismissedPositions.contains(position)) {
                holder.setPlaying(false)
                dismissedPositions.add(position)
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Ids equal positions, so a task's id changes whenever the rows above it change.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
