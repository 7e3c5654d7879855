/*
 * Binds one task row in a list. bind fills the title, subtitle, status text, note and attachment
 * icons, the playback button and the priority button from a Task. bindCallbacks wires the play
 * button, the priority button and the two text views to the given callbacks. The title, subtitle
 * and priority views send their release through one shared touch listener, which plays the row's
 * ripple at the touch point and then fires that view's click. The adapter position stored by bind
 * is read back when a priority click is reported, and setPlaybackPosition pushes playback progress
 * into the play button between binds.
 */
package app.list.holder

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.ItemClickListener
import app.callback.TaskActionCallback
import mipmaps.Mipmap
import com.garmevex.dictate.rules.domain.model.event.Priority
import app.util.TextSpans
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.speech.write.R
import io.tpro.views.custom.HorizontalAlignedView
import io.tpro.views.custom.PlayPauseButton
import io.tpro.views.custom.PriorityButton
import java.text.SimpleDateFormat

@SuppressLint("ClickableViewAccessibility")
class TaskHistoryViewHolder(view: View, useTransparent: Boolean) : RecyclerView.ViewHolder(view) {

    /**
     * Each view is looked up once, on first use, and the !! makes a missing id fail at that first
     * access.
     */
    private val taskAdapterRoot: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.taskAdapterRoot)!! }
    private val taskTitleTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.titleNumber)!! }
    private val taskInfoTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.titleDescription)!! }
    private val notesView: HorizontalAlignedView by lazy { itemView.findViewById<HorizontalAlignedView>(R.id.notesView)!! }

    private val statusTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.statusTextView)!! }
    private val priorityButton: PriorityButton by lazy { itemView.findViewById<PriorityButton>(R.id.priorityButton)!! }

    private val playPauseButton: PlayPauseButton by lazy { itemView.findViewById<PlayPauseButton>(R.id.playPause)!! }

    /**
     * Unlike the other views, this one may be absent from the layout, in which case the touch
     * listener adds no extra offset.
     */
    private val draftContainer: View? by lazy { itemView.findViewById<View>(R.id.draftTaskContainer) }
    /**
     * Adapter position written by bind and passed to onPriorityClick alongside the task position
     * captured in bindCallbacks.
     */
    private var position = 0

    // On release, shows the root's ripple at the touch point and forwards the click to the touched view.
    private val touchListener = View.OnTouchListener { view, motionEvent ->
        if (motionEvent.action == MotionEvent.ACTION_UP) {

            val background = taskAdapterRoot.background
            if (background is RippleDrawable) {

                // touch coordinates are relative to the touched view, shift them into the row
                val offset = view.left + (draftContainer?.left ?: 0)
                // Example: a view whose left is 40, inside a container whose left is 16 and
                // touched at x = 10, puts the hotspot at x = 66.
                background.setHotspot(offset + motionEvent.x, motionEvent.y)
            }

            // Pressing and at once releasing the root starts the ripple without leaving the row in
            // the pressed state.
            taskAdapterRoot.isPressed = true;
            taskAdapterRoot.isPressed = false;
            view.performClick()
        }
        // Returning true consumes every touch event, so the view's own click handling never runs
        // and performClick above is the only route to its click listener.
        true
    }

    init{
        // With the flag set, the row's background colour is cleared to transparent once, when the
        // holder is created.
        if (useTransparent) {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun notifyPriorityClick(actionCallback: TaskActionCallback?, taskPosition: Int, viewHolder: TaskHistoryViewHolder, view: View) {
        if (actionCallback != null) {
            // Reports the task position captured at bind time together with the holder's stored
            // adapter position, the row view and the priority button.
            actionCallback.onPriorityClick(taskPosition, viewHolder.position, viewHolder.itemView, viewHolder.priorityButton)
        }
    }

    private fun notifyTextClick(textView: TextView, textClickListener: ItemClickListener?, taskPosition: Int, viewHolder: TaskHistoryViewHolder, view: View) {
        // A disabled view no longer passes touches to the touch listener, so repeated taps within
        // the 300 ms before it is re-enabled are ignored.
        textView.isEnabled = false
        textClickListener?.onItemClick(taskPosition, viewHolder.itemView)
        try {
            Handler().postDelayed({
                textView.isEnabled = true
            }, 300)
        }
        catch (e : Exception)
        {
            // Any failure while scheduling the re-enable goes to the logger, if one is set.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun notifyPlayPauseClick(actionCallback: TaskActionCallback?, taskPosition: Int, view: View)
    {
        actionCallback?.onPlayPauseClick(taskPosition)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindCallbacks(taskPosition: Int, actionCallback: TaskActionCallback?, textClickListener: ItemClickListener?) {
        // Each call replaces the previous listeners, and every lambda captures taskPosition, so a
        // recycled row must have this called again to report its new position.
        playPauseButton.setOnClickListener { view -> notifyPlayPauseClick(actionCallback, taskPosition, view)}

        this.priorityButton.setOnTouchListener(touchListener)
        this.priorityButton.setOnClickListener { view -> notifyPriorityClick(actionCallback, taskPosition, this, view)}

        val textViews = arrayOf(this.taskTitleTextView, this.taskInfoTextView)
        for (textView in textViews) {
            textView.setOnTouchListener(touchListener)
            textView.setOnClickListener { view ->
                this.notifyTextClick(textView, textClickListener, taskPosition, this, view)
            }
        }
    }

    fun bind(showNotes : Boolean,
             showAttachments : Boolean,
             taskPosition : Int,
             taskAdaptorPosition: Int,
             task: Task?,
             notesIndicatorOffset : Float,
             titleSpan: TextAppearanceSpan,
             numberSpan: TextAppearanceSpan,
             simpleDateFormat: SimpleDateFormat,
             birthDateFormat: SimpleDateFormat,
             empty: String,
             buffering: String,
             unavailableAudio: String,
             possibleTaskStatus : Map<String,String>,
             getUpdateView : (((Double) -> Unit) -> Unit)?)
             {
                 // Stored before the null and validity checks, so the adapter position is updated
                 // even when the rest of the row is not filled.
                 this.position = taskAdaptorPosition

                if (task == null) {
                    return;
                }

                if (!task.isValid()) {
                    return
                }

                 // The row and each of its clickable children are tagged with the same task
                 // position.
                 itemView.tag = taskPosition
                 taskTitleTextView.tag = taskPosition
                 taskInfoTextView.tag = taskPosition

                 priorityButton.tag = taskPosition
                 playPauseButton.tag = taskPosition

                priorityButton.alpha = 1f

                val title = TextSpans.buildTaskTitleLine(
                    task,
                    titleSpan,
                    empty
                )

               taskTitleTextView.text = title
                val info = TextSpans.buildTaskSubtitle(
                    task,
                    numberSpan,
                    simpleDateFormat,
                    birthDateFormat,
                    empty
                )

                taskInfoTextView.text = info

                // A blank subtitle is removed from the layout rather than left as an empty line.
                if (info.isBlank())
                    taskInfoTextView.visibility = View.GONE
                else
                    taskInfoTextView.visibility = View.VISIBLE

                // Status codes missing from the map are shown as their raw text.
                statusTextView.text = possibleTaskStatus[task.status] ?: task.status

                 // With both flags off, the pill view is hidden and the title offset is reset.
                 if (showNotes || showAttachments) {
                     val items = arrayListOf<Mipmap>()
                     if (showNotes && task.hasNotes) {
                         items += Mipmap(R.drawable.ic_baseline_notes_24px_white, scale = 1.0f)
                     }

                     if (showAttachments && task.hasAttachments) {
                         items += Mipmap(R.drawable.ic_baseline_attach_file_24px_white, scale = 0.9f)
                     }

                     // Example: notes shown but absent, attachments shown and present, gives only
                     // the attachment icon at scale 0.9, and the title moves up by
                     // notesIndicatorOffset.
                     if (items.isNotEmpty()) {
                         taskTitleTextView.translationY = -notesIndicatorOffset
                         notesView.visibility = View.VISIBLE
                         notesView.setMipmaps(*items.toTypedArray())
                     } else {
                         notesView.visibility = View.GONE
                         notesView.clearBitmap()
                         taskTitleTextView.translationY = 0f
                     }
                 } else {
                     notesView.visibility = View.GONE
                     notesView.clearBitmap()
                     taskTitleTextView.translationY = 0f
                 }

                 // Reset on every bind because a recycled holder may still be disabled and dimmed
                 // from an earlier unplayable task.
                 playPauseButton.alpha = 1f
                 playPauseButton.isEnabled = true

                 // Statuses other than buffering, init and playback error leave the timer text
                 // untouched here.
                 if (task.playPauseStatus == PlayPauseStatus.BUFFERING.value) {
                     playPauseButton.updateTimerText(buffering)
                 } else if (task.playPauseStatus == PlayPauseStatus.INIT.value || task.playPauseStatus == PlayPauseStatus.PLAYBACK_ERROR.value) {
                     // no audio metadata or a zero duration means the audio can't be played
                     val durationMillis = task.audioMeta?.duration
                     if (durationMillis == null || durationMillis == 0.0) {
                         playPauseButton.updateTimerText(unavailableAudio)
                         playPauseButton.isEnabled = false
                         playPauseButton.alpha = 0.4f
                     } else {
                         playPauseButton.isEnabled = true
                         // toLong truncates, so a duration of 1234.9 becomes 1234.
                         playPauseButton.updateDuration(durationMillis.toLong())
                     }
                 }

                 // The status enum is picked by its position in values(), a missing duration is
                 // passed as -1.0, and the upload state is always UPLOADED here.
                 playPauseButton.updateStatus( PlayPauseStatus.values()[task.playPauseStatus],
                     UploadStatus.UPLOADED,
                     task.audioMeta?.duration ?: -1.0,
                     getUpdateView)

                 // apply priority state, disabled when the priority is out of range.

                var priorityVisible = false

                // getOrNull returns null for a negative index or one past the last Priority, which
                // leaves priorityVisible false and the button disabled below.
                val priority = Priority.values().getOrNull(task.priority)
                if (priority != null) {
                    priorityButton.isEnabled = true
                    priorityButton.alpha = 1f
                    priorityButton.setPriority(priority)
                    priorityVisible = true
                }

                if (!priorityVisible) {
                    priorityButton.isEnabled = false
                    priorityButton.alpha = 0.3f
                }

            }

    fun setPlaybackPosition(positionMillis : Long)
    {
        // Only the position is forwarded; status and duration stay as the last bind set them.
        playPauseButton.updatePosition(positionMillis)
    }
}
