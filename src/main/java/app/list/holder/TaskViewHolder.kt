/*
 * Renders one task row in a RecyclerView: the title text, optional notes and attachment icons, a
 * priority button and a play/pause button whose label, alpha, enabled state and rotation animation
 * follow the task's upload and playback status. The adapter calls setClickListeners to wire taps
 * to its callbacks and bind to fill the views from a Task. bind changes nothing on screen when the
 * task is null or invalid. Title and priority taps pass through a shared touch listener that plays
 * the row ripple at the touch point before firing the click. Each of those two clicks disables its
 * view for 300 ms.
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
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.speech.write.R
import io.tpro.views.custom.HorizontalAlignedView
import io.tpro.views.custom.PlayPauseButton
import io.tpro.views.custom.PriorityButton
import callback.BaseView
import java.text.SimpleDateFormat

@SuppressLint("ClickableViewAccessibility")
public class TaskViewHolder(
    view: View,
    transparentBackground: Boolean,
    callback: BaseView?
) : RecyclerView.ViewHolder(view){
    /**
     * Set by bind and passed as the second argument of onPriorityClick, separate from the index
     * captured when the listeners are set.
     */
    private var position: Int = 0

    /**
     * Views are looked up on first access; the !! throws if the inflated layout lacks the id.
     */
    private val rootLayout: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.taskAdapterRoot)!! }
    private val taskInfoView: TextView by lazy { itemView.findViewById<TextView>(R.id.titleNumber)!! }
    private val notesView: HorizontalAlignedView by lazy{ itemView.findViewById<HorizontalAlignedView>(R.id.notesView)!! }
    private val priorityView: PriorityButton by lazy { itemView.findViewById<PriorityButton>(R.id.priorityButton)!! }
    private val playPauseView: PlayPauseButton by lazy { itemView.findViewById<PlayPauseButton>(R.id.playPause)!! }
    /**
     * Nullable, so layouts without this container still work; when it is present, its left offset
     * shifts the ripple hotspot.
     */
    private val draftContainer: View? by lazy { itemView.findViewById<View>(R.id.draftTaskContainer) }

    init {
        if(transparentBackground) view.setBackgroundColor(Color.TRANSPARENT)
        // Reading playPauseView here triggers its lazy lookup during construction.
        if(callback != null) playPauseView.callback = callback
    }

    private fun onPlayPauseClick(taskActionCallback: TaskActionCallback?, index: Int){
        taskActionCallback?.onPlayPauseClick(index)
    }

    private fun onPriorityClick(taskActionCallback: TaskActionCallback?, index: Int, view: View){
        // Disabling ignores repeated taps until the delayed re-enable runs.
        priorityView.setEnabled(false)
        taskActionCallback?.onPriorityClick(index, position, itemView, priorityView)
        try{
            // Handler() uses the calling thread's Looper; any exception is passed to
            // LoggerDelegate.emitter when one is set.
            Handler().postDelayed({ priorityView.setEnabled(true) }, 300)
        }catch(e: Exception){ LoggerDelegate.emitter?.invoke(e) }
    }

    /**
     * Works like onPriorityClick, but reports the index and the whole row view to the item
     * listener.
     */
    private fun onTaskInfoClick(itemClickListener: ItemClickListener?, index: Int, view: View){
        taskInfoView.setEnabled(false)
        itemClickListener?.onItemClick(index, itemView)
        try {
            Handler().postDelayed({ taskInfoView.setEnabled(true) }, 300)
        } catch (e: Exception) { LoggerDelegate.emitter?.invoke(e) }
    }

    /**
     * Always returns true, so the views' default touch handling never runs. Only ACTION_UP acts:
     * it moves the ripple, flashes the pressed state and calls performClick to reach the
     * OnClickListener.
     */
    private val touchListener = View.OnTouchListener { view, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            val background = rootLayout.background
            if (background is RippleDrawable) {
                // Converts the touch x into root coordinates, e.g. view.left 40, container left 16
                // and event.x 10 give a hotspot x of 66.
                background.setHotspot(view.left + (draftContainer?.left ?: 0) + event.x, event.y)
            }
            // Setting and then clearing pressed makes the root ripple play once.
            rootLayout.isPressed = true
            rootLayout.isPressed = false
            view.performClick()
        }
        true
    }

    @SuppressLint("ClickableViewAccessibility")
    public fun setClickListeners(
        index: Int,
        taskActionCallback: TaskActionCallback?,
        itemClickListener: ItemClickListener?
    ){
        // index is captured by each lambda, so a recycled holder needs this call again when its
        // index changes.
        playPauseView.setOnClickListener { onPlayPauseClick(taskActionCallback, index) }
        priorityView.setOnTouchListener(touchListener)
        priorityView.setOnClickListener { onPriorityClick(taskActionCallback, index, it) }
        taskInfoView.setOnTouchListener(touchListener)
        taskInfoView.setOnClickListener { onTaskInfoClick(itemClickListener, index, it) }
    }

    public fun bind(
        enableNotes: Boolean,
        showAttachmentsIcon: Boolean,
        index: Int,
        position: Int,
        task: Task?,
        photoSize: Float,
        titleSpan: TextAppearanceSpan,
        numberSpan: TextAppearanceSpan,
        simpleDateFormat: SimpleDateFormat,
        birthDateFormat: SimpleDateFormat,
        empty: String,

        tryAgain: String,
        processing: String,
        buffering: String,
        pending: String,
        unavailableAudio: String,

        callback: (((Double) -> Unit) -> Unit)? = null
    ){
        // Stored before the validity check, so it changes even when the task is skipped.
        this.position = position
        if(task != null && task.isValid){
            // Each tag holds the adapter index for code that reads it from the view.
            itemView.setTag(index)
            taskInfoView.setTag(index)
            priorityView.setTag(index)
            playPauseView.setTag(index)

            // Reset because a recycled holder may still carry a disabled button or a dimmed alpha.
            priorityView.setEnabled(true)
            priorityView.setAlpha(1f)

            // Only the first component of the title builder's result is used.
            val (taskInfoString) = TextSpans.buildTaskTitle(task, titleSpan, numberSpan, simpleDateFormat, birthDateFormat, empty)
            taskInfoView.setText(taskInfoString, TextView.BufferType.SPANNABLE)

            // # Display task Notes/Attachments
            if(enableNotes || showAttachmentsIcon){
                // When both flags are off, the icon view and title offset keep whatever the
                // previous binding left.
                val mipmaps = mutableListOf<Mipmap>()
                if(enableNotes && task.hasNotes){
                    mipmaps.add(Mipmap(R.drawable.ic_baseline_notes_24px_white, scale = 1f))
                }
                if(showAttachmentsIcon && task.hasAttachments){
                    mipmaps.add(Mipmap(R.drawable.ic_baseline_attach_file_24px_white, scale = 0.9f))
                }
                if(!mipmaps.isNullOrEmpty()){
                    // The title is lifted by photoSize to make room for the icons; it goes back to
                    // 0 when there are none.
                    taskInfoView.translationY = -photoSize
                    notesView.visibility = View.VISIBLE
                    notesView.setMipmaps(*mipmaps.toTypedArray())
                }else{
                    notesView.visibility = View.GONE
                    notesView.clearBitmap()
                    taskInfoView.translationY = 0F
                }
            }

            // Block and or add icons to applicable buttons based on data status
            val uploadStatus = task.uploadStatus
            // Branches are tried in order: in-progress upload states, then retryable errors, then
            // DRAFT, then UPLOADED or TRANSCODING. Any other status only gets the shared updates
            // after the chain.
            val isUploading = uploadStatus == UploadStatus.UPLOADING.value
                    || uploadStatus == UploadStatus.UPLOAD_PENDENT.value
                    || uploadStatus == UploadStatus.UPLOAD_NEEDS_COMPLETE.value
                    || uploadStatus == UploadStatus.UPLOADED_NEEDS_NOTIFY.value
                    || uploadStatus == UploadStatus.NOT_READY.value
                    || uploadStatus == UploadStatus.READY_TO_UPLOAD.value
            // Error states that offer a retry
            val isBlocked = uploadStatus == UploadStatus.UPLOAD_ERROR.value
                    || uploadStatus == UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value
                    || uploadStatus == UploadStatus.UPLOAD_CREATE_ERROR.value
                    || uploadStatus == UploadStatus.UPLOAD_NOTIFY_ATTEMPT.value
                    || uploadStatus == UploadStatus.UPLOAD_NOT_NOTIFIED.value
                    || uploadStatus == UploadStatus.TRANSCODING_ERROR.value
                    || uploadStatus == UploadStatus.MIX_ERROR.value

            if (isUploading) {
                priorityView.setEnabled(false)
                priorityView.setAlpha(.3f)

                // Checking first keeps an already running rotation from being restarted.
                if (!playPauseView.uploadAngleAnimatorRunning) {
                    playPauseView.startIconRotationAnimation()
                }

                if (task.uploadStatus == UploadStatus.UPLOAD_PENDENT.value) {
                    playPauseView.updateTimerText(pending)
                } else {
                    val progress = task.uploadProgress
                    // Only 1 to 99 is shown as a percentage, e.g. 42 shows "42%". Values of 0, 100
                    // or more show the processing text.
                    playPauseView.updateTimerText(if (progress in 1..99)  "$progress%" else  processing)
                }
            } else if (isBlocked) {
                // Errors re-enable priority so the row stays actionable; the rotation stops and
                // the label offers a retry.
                priorityView.setEnabled(true)
                priorityView.setAlpha(1f)

                if (playPauseView.uploadAngleAnimatorRunning) {
                    playPauseView.stopIconRotationAnimation()
                }

                playPauseView.updateTimerText(tryAgain)
                playPauseView.setAlpha(1f)
            } else if (uploadStatus == UploadStatus.DRAFT.value) {
                val audioMeta = task.audioMeta
                // A missing audio meta and a zero duration are handled alike. This branch changes
                // alpha but not the enabled state.
                if (audioMeta == null || audioMeta.duration == 0.0) {
                    playPauseView.updateTimerText(unavailableAudio)
                    playPauseView.setAlpha(.4f)
                } else {
                    playPauseView.updateDuration(audioMeta.duration.toLong())
                    playPauseView.setAlpha(1f)
                }
            } else if (uploadStatus == UploadStatus.UPLOADED.value || uploadStatus == UploadStatus.TRANSCODING.value) {

                // Tasks in the WFA or WFSA status cannot be prioritized; the button is disabled
                // and dimmed.
                val isPrioritizedAllowed = (task.status != TaskStatus.WFA.value && task.status != TaskStatus.WFSA.value)
                priorityView.setEnabled(isPrioritizedAllowed)
                priorityView.setAlpha(if(isPrioritizedAllowed) 1f else .3f)

                // Alpha is reset only when the rotation was running, which clears dimming left
                // from an upload state.
                if (playPauseView.uploadAngleAnimatorRunning) {
                    playPauseView.stopIconRotationAnimation()
                    playPauseView.setAlpha(1f)
                }

                // Only BUFFERING, INIT and PLAYBACK_ERROR change the label here; other playback
                // states keep the current text.
                if (task.playPauseStatus == PlayPauseStatus.BUFFERING.value) {
                    playPauseView.updateTimerText(buffering)
                    playPauseView.setAlpha(1f)

                } else if (task.playPauseStatus == PlayPauseStatus.INIT.value || task.playPauseStatus == PlayPauseStatus.PLAYBACK_ERROR.value) {
                    // Unlike the DRAFT branch, this one also toggles the enabled state, so missing
                    // audio cannot be tapped.
                    val audioMeta = task.audioMeta
                    if (audioMeta == null || audioMeta.duration == 0.0) {
                        playPauseView.updateTimerText(unavailableAudio)
                        playPauseView.setEnabled(false)
                        playPauseView.setAlpha(.4f)
                    } else {
                        playPauseView.updateDuration(audioMeta.duration.toLong())
                        playPauseView.setAlpha(1f)
                        playPauseView.setEnabled(true)
                    }
                }
            }

            // Apply the current playback and upload state to the play/pause button
            val playPauseStatus = PlayPauseStatus.values()[task.playPauseStatus]
            // Both status ints serve as enum ordinals, so they must be valid indexes or values()
            // indexing throws.
            val uploadStatusEnum = UploadStatus.values()[task.uploadStatus]
            // -1.0 marks a task without audio meta.
            val durationMillis = task.audioMeta?.duration ?: -1.0

            playPauseView.updateStatus(playPauseStatus, uploadStatusEnum, durationMillis, callback)

            // A priority index outside Priority disables the button instead of throwing.
            val priority = Priority.values().getOrNull(task.priority)
            // This runs last, so an unknown priority overrides whatever enabled state the branches
            // above set.
            if (priority === null) {
                priorityView.setEnabled(false)
                priorityView.setAlpha(.3f)
            } else {
                priorityView.setPriority(priority)
            }
        }
    }

    /**
     * Uses a lower alpha than the 0.3 the bind branches use.
     */
    public fun dimPriorityButton(){ priorityView.setAlpha(0.25f) }

    /**
     * Lets the caller check whether the rotation is running before it starts or stops it.
     */
    public fun isUploadAnimating(): Boolean = playPauseView.uploadAngleAnimatorRunning

    /**
     * Passes a playback position to the button without rebinding the row.
     */
    public fun setPlaybackPosition(durationMillis: Long) = playPauseView.updatePosition(durationMillis)

    /**
     * Playing stops the rotation. Not playing starts it, unless it is already running.
     */
    public fun setPlaying(shouldPlay: Boolean){
        if(shouldPlay){
            playPauseView.stopIconRotationAnimation()
        }else{
            if (!playPauseView.uploadAngleAnimatorRunning) {
                playPauseView.startIconRotationAnimation()
            }
        }
    }

}
