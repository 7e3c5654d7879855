/*
 * A popup card of task actions that opens with a reveal, scale and fade animation at coordinates
 * taken from its arguments. After the expansion ends, it enables closing by tapping the background
 * and fills the list from the Task argument and user settings. Tapping an entry posts its position
 * as the navigation result under the class name and collapses the card. A background tap collapses
 * it without a result. The collapse fades the list first, then reverses the card animation and
 * closes through the view model.
 */
package com.garmevex.dictate.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import app.ui.binding.DialogTaskQueueBinding
import app.ui.helpers.animateFloat
import app.task.adapter.SelectableItemAdapter
import app.task.adapter.PlainSmallDialogAdapter
import app.util.AnalyticsHelper
import util.PlaybackInjector
import util.RecorderInjector
import util.RecorderTaskAttachmentsInjector
import app.util.UserSettingsQueries
import app.util.ViewRevealAnimations
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.speech.write.R
import kotlin.math.min

class QueueTaskDialog: BaseBottomDialog<DialogTaskQueueBinding>() {

    /**
     * Set in populateList when the task has no notes; it chooses the "add" label over the "view"
     * label for the notes entry.
     */
    private var addNoteMode = false
    private var addAttachmentMode = false
    /**
     * Set by both onItemClicked and hideCard, but only onItemClicked checks it, so a second item
     * tap during a collapse is ignored.
     */
    private var dismissing = false

    override fun isTranslucent(): Boolean = false

    override val bindingInflater: (
        LayoutInflater, ViewGroup?, Boolean
    ) -> DialogTaskQueueBinding = Inflater()

    class Inflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogTaskQueueBinding {
        // The attachToParent argument is ignored and false is always passed, so the binding is
        // never attached to the parent here.
        override fun invoke(
            inflater: LayoutInflater, viewGroup: ViewGroup?, attachToParent: Boolean
        ): DialogTaskQueueBinding = DialogTaskQueueBinding.inflate(inflater, viewGroup, false)
    }

    companion object {
        private val className = QueueTaskDialog::class.java.name
        /**
         * The same fully qualified class name is used as the key in setNavigationResult.
         */
        val logTag: String get() = className
    }

    /**
     * This returns silently when the dialog is detached or has no arguments, but throws when the
     * "task" parcelable is missing. The list holds zero, one or two entries, so a position does
     * not map to a fixed action. For example, if the platform check fails and attachments are
     * enabled, position 0 is the attachments entry.
     */
    private fun populateList() {
        val context = context ?: return
        val bundle = arguments ?: return
        val task = bundle.getParcelable<Task>("task") ?:
            throw IllegalStateException("Missing Task object")
        val needNote = !task.hasNotes
        val needAttachment = !task.hasAttachments
        addNoteMode = needNote
        addAttachmentMode = needAttachment
        val dataset = mutableListOf<String>()

        if (UserSettingsQueries.isPlatformSupported()) {
            dataset.add(resources.getString(
                if (addNoteMode) R.string.add_note else R.string.view_notes
            ))
        }

        if (UserSettingsQueries.isTaskAttachmentsEnabled()) {
            dataset.add(resources.getString(
                if (addAttachmentMode) R.string.add_attachment else R.string.view_attachments
            ))
        }

        dialogBinding?.recyclerView?.setHasFixedSize(true)
        dialogBinding?.recyclerView?.adapter = PlainSmallDialogAdapter(
            dataset, R.drawable.selector_second_level_background,
            ContextCompat.getColor(context, R.color.colorAdapterTextPrimary),
            itemClickListener
        )

        /* cleanup */
        bundle.remove("force_add_notes")
        // These one-shot keys are cleared after the list is built. The "task" entry is kept, so a
        // later call can still rebuild the list.
        bundle.remove("TASK_INDEX")
        bundle.remove("VIEW_HOLDER_POSITION")
    }

    private fun onCloseClicked(view: View) {
        // A zero delay starts the collapse at once, and no navigation result is set on this path.
        hideCard(milliseconds = 0L)
    }

    private fun onItemClicked(view: View) {
        // The clicked view's tag is expected to be the Int position. A missing or non-Int tag
        // becomes -1 and the click is ignored.
        val position = view.tag as? Int ?: -1
        if (dismissing || position == -1) return

        dismissing = true
        dialogBinding?.rootLayout?.isEnabled = false

        // The safe cast skips selection when the adapter is not a SelectableItemAdapter.
        val adapter = dialogBinding?.recyclerView?.adapter as? SelectableItemAdapter
        adapter?.select(position)
        // The result is posted before the collapse starts, not after it finishes.
        setNavigationResult(className, position)
        hideCard(milliseconds = 0L)
    }

    /** Fades out the list, then collapses the card and closes the dialog. */
    override fun hideCard(milliseconds: Long) {
        // This check stops a collapse from starting once the fragment is detached.
        if (!isAdded) return

        dismissing = true
        dialogBinding?.rootLayout?.isEnabled = false

        val recyclerView = dialogBinding?.recyclerView ?: return

        // The hardware layer is held while the list animates and is set back to none in the
        // trailing block.
        recyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        recyclerView.alpha = 1f
        recyclerView.translationY = 0f

        // The list animation waits the caller's delay and then runs for 200 ms with an
        // accelerating curve. The trailing block checks isAdded again before it builds the card
        // collapse.
        recyclerView.animateFloat(
            to = 0f, startDelay = milliseconds, duration = 200L,
            interpolator = AccelerateInterpolator()
        ) {
            if (isAdded) {
                dialogBinding?.recyclerView?.setLayerType(View.LAYER_TYPE_NONE, null)

                val cardView = dialogBinding?.cardView ?: return@animateFloat

                cardView.clearAnimation()
                cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                cardView.visibility = View.VISIBLE

                // The start radius is the card's shorter side and the end radius is its corner
                // radius. For a 300 by 120 card, the radius goes from 120 to that corner radius,
                // with showAnimation false.
                val startRadius = min(cardView.width, cardView.height).toFloat()
                val endRadius = cardView.radius

                val circularReveal: Animator? = ViewRevealAnimations.createFloatAnimator(
                    cardView, startRadius, endRadius, showAnimation = false
                )?.apply {
                    addUpdateListener(
                        PlaybackInjector(cardView)
                    )
                }

                // With the pivot at the top-left, the card shrinks toward its top-left corner.
                cardView.pivotX = 0f
                cardView.pivotY = 0f
                cardView.scaleX = 1f
                cardView.scaleY = 1f

                val scaleDown: Animator = ValueAnimator.ofFloat(1f, 0.001f).apply {
                    interpolator = DecelerateInterpolator()

                    addUpdateListener(
                        RecorderInjector(cardView)
                    )
                }

                cardView.alpha = 1f

                val fadeOut: Animator = ValueAnimator.ofFloat(1f, 0f).apply {
                    // The fade starts 45 ms in. Its 90 ms duration is replaced by the set duration
                    // below.
                    startDelay = (90L / 2)
                    duration = 90L
                    this@apply.duration = 90L

                    addUpdateListener(
                        RecorderTaskAttachmentsInjector(cardView)
                    )
                }

                val animatorSet = AnimatorSet()

                circularReveal?.let {
                    animatorSet.playTogether(it, scaleDown, fadeOut)
                } ?: animatorSet.playTogether(scaleDown, fadeOut)

                // AnimatorSet.setDuration gives every child 180 ms, but start delays are kept. The
                // fade therefore runs from 45 to 225 ms, and the set ends at 225 ms.
                animatorSet.duration = 180L
                // Cancelling the set is treated like finishing it, so the dialog still closes.
                animatorSet.addListener(
                    CollapseListener(cardView, this)
                )
                animatorSet.start()
            }
        }
    }

    private val itemClickListener = View.OnClickListener { v -> onItemClicked(v) }

    /**
     * This is called only from ExpandListener, so background taps cannot close the card while it
     * is still expanding.
     */
    fun setCloseListener() {
        dialogBinding?.rootLayout?.setOnClickListener { onCloseClicked(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsHelper.logScreenView(activity, "Task Editor Dialog screen")

        // Once laid out, places the card at the given position (kept inside the root layout) and expands it.
        val observer = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!isAdded) return

                // The listener removes itself, so the positioning and the expansion run only once.
                dialogBinding?.rootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                arguments?.let {
                    // Bundle.getInt returns 0 for a missing key, which would place the card at the
                    // left edge.
                    val cx = it.getInt("cx")
                    dialogBinding?.cardView?.x = cx.toFloat()

                    val cy = it.getInt("cy")
                    val parentPadding = resources.getDimensionPixelSize(R.dimen.adapter_dialog_padding)
                    // The card is moved up when it would overflow the root. For example, cy 1500
                    // plus padding 16 gives yPos 1516. A 400 px card ends at 1916. In an 1800 px
                    // root, 116 px are hidden, and with a margin of 8 the y becomes 1392, so the
                    // bottom sits 8 px above the root's edge.
                    val yPos = cy + parentPadding
                    val cardViewHeight = dialogBinding?.cardView?.height ?: 0
                    val cardMaxY = yPos + cardViewHeight
                    val rootLayoutHeight = dialogBinding?.rootLayout?.height ?: 0

                    if (rootLayoutHeight < cardMaxY) {
                        val cardViewDialogMargin = resources.getDimensionPixelSize(R.dimen.card_view_dialog_margin)
                        val hiddenSpace = cardMaxY - rootLayoutHeight
                        dialogBinding?.cardView?.y = (yPos - hiddenSpace - cardViewDialogMargin).toFloat()
                    } else {
                        dialogBinding?.cardView?.y = yPos.toFloat()
                    }

                    val cardView = dialogBinding?.cardView ?: return

                    if (!isAdded) return

                    cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    cardView.visibility = View.VISIBLE
                    cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    cardView.visibility = View.VISIBLE

                    val startRadius = min(cardView.width, cardView.height).toFloat()
                    val endRadius = cardView.radius

                    val circularReveal = ViewRevealAnimations.createFloatAnimator(
                        cardView, startRadius, endRadius, showAnimation = true
                    )?.apply {
                        addUpdateListener(PlaybackInjector(cardView))
                    }

                    cardView.pivotX = 0f
                    cardView.pivotY = 0f
                    // The card starts almost invisible, at 0.001 scale and 0 alpha, so it does not
                    // flash at full size before the set starts.
                    cardView.scaleX = 0.001f
                    cardView.scaleY = 0.001f

                    val scaleUp = ValueAnimator.ofFloat(0.001f, 1f).apply {
                        interpolator = AccelerateInterpolator()
                        addUpdateListener(RecorderInjector(cardView))
                    }

                    cardView.alpha = 0f

                    val fadeIn = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 90L
                        this.duration = 90L
                        addUpdateListener(RecorderTaskAttachmentsInjector(cardView))
                    }

                    val animatorSet = AnimatorSet()

                    circularReveal?.let {
                        animatorSet.playTogether(it, scaleUp, fadeIn)
                    } ?: animatorSet.playTogether(scaleUp, fadeIn)

                    // As in the collapse, this 180 ms overrides the fade's 90 ms. The fade has no
                    // start delay, so all three animators span the same 180 ms.
                    animatorSet.duration = 180L
                    // The card and the dialog are each passed twice, once in each role the
                    // listener expects.
                    animatorSet.addListener(
                        ExpandListener(cardView, this@QueueTaskDialog, cardView, this@QueueTaskDialog)
                    )
                    animatorSet.start()
                }
            }
        }

        dialogBinding?.rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(observer)
    }

    /**
     * Once the collapse set ends or is cancelled, this listener drops the card's hardware layer
     * and closes the dialog through the view model.
     */
    class CollapseListener(
        private val view: View, private val dialog: QueueTaskDialog
    ): Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)

        override fun onAnimationEnd(animation: Animator) {
            view.setLayerType(View.LAYER_TYPE_NONE, null)
            if (dialog.isAdded)
                // The close is skipped if the fragment was detached while the animation ran.
                dialog.viewModel.close()
        }
    }

    /**
     * Once the expansion ends or is cancelled, this listener drops the hardware layers and then
     * makes the dialog interactive.
     */
    class ExpandListener(
        private val view: View, private val baseDialog: BaseBottomDialog<*>,
        private val cardView: View, private val dialog: QueueTaskDialog
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)

        override fun onAnimationEnd(animation: Animator) {
            view.setLayerType(View.LAYER_TYPE_NONE, null)

            // The list is only filled after the expansion, so it stays empty while the card grows.
            // If the dialog was detached in the meantime, no close listener or list is set up.
            if (baseDialog.isAdded) {
                cardView.setLayerType(View.LAYER_TYPE_NONE, null)
                dialog.setCloseListener()
                dialog.populateList()
            }
        }
    }
}
