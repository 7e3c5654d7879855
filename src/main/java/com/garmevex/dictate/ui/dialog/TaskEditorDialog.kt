/*
 * Shows a small card of options at a vertical position passed in its arguments, growing it from
 * its top-right corner with scale, fade and an optional reveal animator. Once a layout pass gives
 * the card its size, onViewCreated places and animates it, and only then does ShowAnimatorListener
 * bind the close handler and fill the list, so nothing is clickable before the reveal ends. A row
 * click sends an Action result under TAG and runs hideCard, as does a tap on the root, which sends
 * no result; hideCard's reverse animation ends in DismissAnimatorListener closing the dialog.
 * isClosing and the disabled root stop a second tap from starting another close.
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
import app.task.adapter.SelectableItemAdapter
import app.task.adapter.SmallDialogAdapter
import app.ui.binding.DialogTaskEditorBinding
import app.ui.helpers.animateView
import util.PlaybackInjector
import util.RecorderInjector
import util.RecorderTaskAttachmentsInjector
import app.util.ViewRevealAnimations
import app.util.AnalyticsHelper.logScreenView
import com.garmevex.dictate.rules.domain.model.event.Priority
import com.garmevex.speech.write.R
import java.io.Serializable

class TaskEditorDialog : BaseBottomDialog<DialogTaskEditorBinding>() {

    companion object {
        val TAG: String = TaskEditorDialog::class.java.name

        /**
         * Results reported through setNavigationResult keyed by TAG: Dismissed comes from the
         * not-uploaded list and PriorityChosen from the priority list.
         */
        sealed class Action : Serializable {
            object Dismissed : Action()
            class PriorityChosen(val priority: Priority) : Action()
        }
    }

    /**
     * Chooses which list setupAdapter builds and how onItemClick reads a row; it stays false until
     * setupAdapter reads the argument.
     */
    private var taskUploaded = false

    /**
     * Set once a close begins; onItemClick returns early while it is true, so repeated taps send
     * at most one result.
     */
    private var isClosing = false

    private var cancelable = false

    /**
     * One listener shared by every row and handed to the adapter; the row index comes from the
     * clicked view's tag.
     */
    private val itemClickListener = View.OnClickListener { onItemClick(it) }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogTaskEditorBinding
        get() = BindingInflater

    override fun isTranslucent(): Boolean = cancelable

    /**
     * Called only from ShowAnimatorListener after the show animation. Reads the two required
     * arguments, builds the option strings and installs a SmallDialogAdapter on the list.
     */
    private fun setupAdapter() {
        // Returns without building anything when the fragment is detached or has no arguments.
        val context = context ?: return
        val args = arguments ?: return

        // Define required keys
        val requiredKeys = arrayOf("taskUploaded", "PRIORITY_VALUE")

        // Check for missing arguments
        if (requiredKeys.count { !args.containsKey(it) } > 0) {
            // A missing key closes the card at once instead of showing a partial list; because
            // both keys are removed at the end, a second call on the same arguments also ends up
            // here.
            hideCard(0)
            return
        }

        // Extract arguments
        taskUploaded = args.getBoolean("taskUploaded")
        // Used directly as a row index below, so a stored value of 2 preselects row 2 when the
        // task is uploaded.
        val priority = args.getInt("PRIORITY_VALUE")

        // Create and populate the list of options
        val listData = mutableListOf<String>().apply {
            // Row 0 is always a header string, which onItemClick ignores; uploaded tasks list the
            // priorities after it, and the others get two upload actions.
            if (taskUploaded) {
                add(resources.getString(R.string.priority))
                addAll(resources.getStringArray(R.array.priorities))
            } else {
                add(resources.getString(R.string.upload_manager))
                add(resources.getString(R.string.reset_upload))
            }
        }

        // When the task is not uploaded, -1 is passed in place of the priority.
        val selectedItemIndex = if (taskUploaded) priority else -1

        // Set up the RecyclerView
        binding?.recyclerView?.apply {
            setHasFixedSize(true)
            this.adapter = SmallDialogAdapter(
                listData,
                selectedItemIndex,
                R.drawable.selector_second_level_background,
                R.color.selectedItemRecyclerView,
                ContextCompat.getDrawable(context, R.drawable.task_editor_header),
                ContextCompat.getDrawable(context, R.drawable.task_editor_header),
                ContextCompat.getColor(context, R.color.colorTextSecondary),
                ContextCompat.getColor(context, R.color.colorAdapterTextPrimary),
                ContextCompat.getColor(context, R.color.colorAccentSecondary),
                itemClickListener
            )
        }

        // Remove processed arguments
        args.apply { remove("taskUploaded"); remove("PRIORITY_VALUE") }
    }

    /**
     * A missing or non-Int tag is read as -1, and row 0, the header, does nothing.
     */
    private fun onItemClick(view: View) {
        val index = (view.tag as? Int) ?: -1
        if (isClosing || index == 0) return

        // The closing flag is set before anything else so a tap during the animation is dropped,
        // and the root is disabled so it stops taking taps.
        isClosing = true
        binding?.rootLayout?.isEnabled = false

        // Uploaded: a priority row sends PriorityChosen, while row 4 sends nothing and only
        // closes. Not uploaded: any row other than the header sends Dismissed.
        if (taskUploaded) {
            // Row i maps to Priority.values()[i], the priority of value i, because row 0 is the
            // header and Priority.NONE is not listed. Example: row 2 gives Priority.HIGH.
            if (index != 0 && index != 4) {
                (binding?.recyclerView?.adapter as? SelectableItemAdapter)?.select(index)
                // select runs only when the adapter is a SelectableItemAdapter; the result is sent
                // either way.
                setNavigationResult(TAG, Action.PriorityChosen(Priority.values()[index]))
            }
            hideCard(0)
        } else {
            setNavigationResult(TAG, Action.Dismissed)
            hideCard(0)
        }
    }

    /**
     * Called by ShowAnimatorListener once the card is fully shown; a tap on the root then closes
     * the card without sending a result.
     */
    fun bindCloseButton() {
        binding?.rootLayout?.setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(view: View) {
        hideCard(0)
    }

    /**
     * Plays the show sequence in reverse. After the delay the list runs a 200 ms animateView step,
     * and that step's end callback collapses the card into its top-right corner while fading it.
     * It returns at once if the fragment is detached and marks the dialog as closing, so no later
     * row click is handled.
     */
    override fun hideCard(delay: Long) {
        if (!isAdded) return
        isClosing = true
        binding?.rootLayout?.isEnabled = false

        val recyclerView = binding?.recyclerView ?: return
        // The list is put on a hardware layer for its step and set back to none in the end
        // callback.
        recyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        recyclerView.alpha = 1f
        // Alpha and translation are reset so the step starts from the resting position, whatever
        // state the list was left in.
        recyclerView.translationY = 0f

        recyclerView.animateView(
            translationY = 0f,
            startDelay = delay,
            duration = 200L,
            interpolator = AccelerateInterpolator()
        ) {
            // The fragment can be detached by the time the 200 ms step ends, so the callback
            // checks again and skips the card animation.
            if (!isAdded) return@animateView
            binding?.recyclerView?.setLayerType(View.LAYER_TYPE_NONE, null)
            val card = binding?.cardView ?: return@animateView
            card.clearAnimation()
            card.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            card.visibility = View.VISIBLE
            // This may return null; the set below then plays without it.
            val fadeAnimator =
                ViewRevealAnimations.createFloatAnimator(
                    v = card,
                    minDimension = minOf(card.width, card.height).toFloat(),
                    radius = card.radius,
                    showAnimation = false
                )?.apply {
                    addUpdateListener(PlaybackInjector(card))
                }

            // With the pivot at the top-right corner, the card shrinks into that corner, mirroring
            // the show animation.
            card.pivotX = card.width.toFloat()
            card.pivotY = 0f
            card.scaleX = 1f
            card.scaleY = 1f
            val scaleDownAnimator: ValueAnimator =
                ValueAnimator.ofFloat(1f, 0.001f).apply {
                    interpolator = DecelerateInterpolator()
                    addUpdateListener(RecorderInjector(card))
                }

            // Reset card alpha
            card.alpha = 1f
            val duration = 90L

            // Fade out the card
            val fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f)
                .apply {
                    // The fade waits duration / 2, which is 45 ms, before it starts.
                    startDelay = duration / 2
                    this.duration = duration
                    setDuration(duration)
                    addUpdateListener(RecorderTaskAttachmentsInjector(card = card))
                }

            val cardAnimator = AnimatorSet().apply {
                if (fadeAnimator != null) {
                    playTogether(fadeAnimator, scaleDownAnimator, fadeOutAnimator)
                } else playTogether(scaleDownAnimator, fadeOutAnimator)
                // AnimatorSet.setDuration gives every animator in the set 180 ms.
                setDuration(180)
                // DismissAnimatorListener closes the dialog when this set ends or is cancelled,
                // provided the dialog is still attached.
                addListener(
                    DismissAnimatorListener(
                        view = card,
                        dialog = this@TaskEditorDialog
                    )
                )
            }

            cardAnimator.start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreenView(activity, "Task Editor Dialog screen")
        // Waits for a layout pass so the root and card have real heights before the card is placed
        // and its animators are sized.
        binding?.rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(
            object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (!isAdded) return
                    // Removed on the first call, so placement and the show animation run once
                    // rather than on every later layout.
                    binding?.rootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                    arguments?.let {
                        // Bundle.getInt gives 0 for a missing key, which puts the card at the top
                        // plus the padding.
                        val y = it.getInt("cy")

                        // cy is the anchor from the arguments, moved down by the dialog padding.
                        val cy = y + resources.getDimensionPixelSize(R.dimen.adapter_dialog_padding)
                        val cyPlusCardHeight = cy + (binding?.cardView?.height ?: 0)
                        val screenHeight = (binding?.rootLayout?.height ?: 0)
                        // If the card's bottom would pass the root's bottom, the card is lifted by
                        // the overflow plus a margin. Example: with cy 516, a card of 400 and a
                        // root of 800, the bottom would sit at 916, which is 116 too far, so a
                        // margin of 24 gives y = 516 - 116 - 24 = 376. Otherwise the card's top
                        // sits at cy.
                        if (screenHeight < cyPlusCardHeight) {
                            val margin =
                                resources.getDimensionPixelSize(R.dimen.card_view_dialog_margin)
                            binding?.cardView?.y =
                                (cy - (cyPlusCardHeight - screenHeight) - margin).toFloat()
                        } else binding?.cardView?.y = cy.toFloat()

                        val card = binding?.cardView
                        if (card != null && isAdded) {
                            card.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            card.visibility = View.VISIBLE
                            card.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            card.visibility = View.VISIBLE
                            // This is the same nullable reveal animator as on close, with
                            // showAnimation true; when it is null the set plays only scale and
                            // fade.
                            val revealAnimator =
                                ViewRevealAnimations.createFloatAnimator(
                                    v = card,
                                    minDimension = minOf(card.width, card.height).toFloat(),
                                    radius = card.radius,
                                    showAnimation = true
                                )?.apply {
                                    addUpdateListener(PlaybackInjector(card))
                                }

                            // The card starts at 0.001 scale, pinned at its top-right corner, and
                            // its alpha is zeroed just below so it stays invisible until the
                            // animators run.
                            card.pivotX = card.width.toFloat()
                            card.pivotY = 0f
                            card.scaleX = 0.001f
                            card.scaleY = 0.001f
                            val scaleUpAnimator: ValueAnimator =
                                ValueAnimator.ofFloat(0.001f, 1f).apply {
                                    interpolator = AccelerateInterpolator()
                                    addUpdateListener(RecorderInjector(card))
                                }

                            // Start the card fully transparent
                            card.alpha = 0f

                            // Fade in the card
                            val fadeInAnimator = ValueAnimator.ofFloat(0f, 1f)
                                .apply {
                                    duration = 90L
                                    setDuration(90L)
                                    addUpdateListener(RecorderTaskAttachmentsInjector(card = card))
                                }

                            val cardAnimator = AnimatorSet().apply {
                                if (revealAnimator != null) {
                                    playTogether(revealAnimator, scaleUpAnimator, fadeInAnimator)
                                } else playTogether(scaleUpAnimator, fadeInAnimator)
                                // Every animator in the set runs for 180 ms.
                                setDuration(180)
                                // Only when this set ends or is cancelled does the dialog get its
                                // close handler and list.
                                addListener(
                                    ShowAnimatorListener(
                                        view = card,
                                        dialogBase = this@TaskEditorDialog,
                                        cardView = card,
                                        dialog = this@TaskEditorDialog
                                    )
                                )
                            }

                            cardAnimator.start()
                        }
                    }
                }
            }
        )

    }

    // The AnimatorListener for the show animation
    class ShowAnimatorListener(
        private val view: View,
        private val dialogBase: BaseBottomDialog<*>,
        private val cardView: View,
        private val dialog: TaskEditorDialog,
    ) : Animator.AnimatorListener {

        /**
         * Cancelling an Animator calls onAnimationCancel and then onAnimationEnd, and both reach
         * onAnimationEnd here, so this flag limits binding and adapter setup to one run.
         */
        private var handled = false

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // The layer is reset on every call, before the flag check.
            view.setLayerType(View.LAYER_TYPE_NONE, null)
            if (handled) return
            handled = true
            // Skips setup when the dialog was detached during the animation.
            if (dialogBase.isAdded) {
                cardView.setLayerType(View.LAYER_TYPE_NONE, null)
                dialog.bindCloseButton()
                dialog.setupAdapter()
            }
        }

        override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)

        override fun onAnimationRepeat(animation: Animator) {

        }
    }
}
