/*
 * Shows a small priority menu card next to a task and reports the user's choice to the caller.
 * After the root lays out, onViewCreated places the card near the argument "cy" and plays a reveal
 * animation. Only when that animation ends are the menu and the outside-tap close listener
 * attached. A menu tap or an outside tap sets dismissing, may post an Action under TAG, and runs
 * hideCard, whose exit animation ends in viewModel.close(). canUpload and the priority go through
 * the arguments and the saved state, so a recreated dialog builds the same menu.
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
import app.ui.binding.DialogTaskDraftBinding
import app.ui.helpers.animateFloat
import app.util.AnalyticsHelper
import util.PlaybackInjector
import util.RecorderInjector
import util.RecorderTaskAttachmentsInjector
import app.util.ViewRevealAnimations
import com.garmevex.dictate.rules.domain.model.event.Priority
import com.garmevex.speech.write.R
import java.io.Serializable

class TaskDraftDialog : BaseBottomDialog<DialogTaskDraftBinding>() {

    /**
     * Returned by isTranslucent.
     */
    private var fullScreen = false
    /**
     * Read once from the "canUpload" argument or the saved state, and used for two things: whether
     * the menu has a Send row and whether tag 5 posts Action.Send.
     */
    private var canUpload = false
    /**
     * Set by the first click or hide, and never cleared, so later menu taps are ignored for the
     * rest of the dialog's life.
     */
    private var dismissing = false
    /**
     * Copy of the "PRIORITY_VALUE" argument, kept because setupMenu removes it from the arguments.
     * onSaveInstanceState saves it only when setupMenu has run.
     */
    private var menuPriority: Int? = null

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogTaskDraftBinding =
        { inflater, parent, _ -> DialogTaskDraftBinding.inflate(inflater, parent, false) }

    /**
     * One listener for every row of the menu adapter, which sets each row's position as its Int
     * tag. A view without an Int tag gets -1, matches no branch and just hides the card.
     */
    private val clickListener = object: View.OnClickListener{
        override fun onClick(view: View) {

            // Tags are list positions: 0 title, 1-3 priorities, 4 delete, 5 send
            var tag = view.tag as? Int ?: -1

            if(dismissing) return
            // Tag 0 is the title row, so a tap there leaves the dialog open and dismissing false.
            if(tag == 0 ) return

            // Set before any result is posted, so a second tap during the hide animation returns
            // at the check above.
            dismissing = true
            binding?.rootLayout?.isEnabled = false

            when (tag) {

                // Delete posts its result and returns, so hideCard(0) below does not run for this
                // row.
                4 -> {
                    setNavigationResult(TAG, Action.Delete)
                    return
                }
                // Tag 5 only posts Send when canUpload is true. In either case it then falls
                // through to hideCard.
                5 -> if(canUpload)
                                                setNavigationResult(TAG, Action.Send)
                1,
                2,
                3 -> {
                    // Marks the tapped row as selected for the short time before the card hides.
                    // Only an adapter that is a SelectableItemAdapter is updated.
                    val adapter = binding?.recyclerView?.adapter
                    if(adapter != null && adapter is SelectableItemAdapter){
                        adapter.select(tag)
                    }

                    // Tags 1 to 3 map to Priority.values()[1..3] (NONE is not listed), so the
                    // priorities string array must list entries in the same order as the Priority
                    // constants.
                    setNavigationResult(TAG, Action.PrioritySelected(
                        Priority.values()[tag]))
                }
            }

            // A zero delay starts the list fade straight away.
            hideCard(0)
        }
    }

    override fun isTranslucent(): Boolean = fullScreen

    /**
     * Plays the exit animation and then closes through viewModel. duration is used as the start
     * delay of the list animation, not as its length. The list animation always runs for 200 ms.
     */
    override fun hideCard(duration: Long) {
        // The card may already be gone. This happens when setupMenu calls hideCard for missing
        // arguments, or after detachment.
        if (!isAdded)
            return

        dismissing = true
        binding?.rootLayout?.isEnabled = false

        val duration2 = 200L
        // A hardware layer is used while the animation runs. It is cleared in onAnimationEnd.
        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        if (binding?.recyclerView != null) {

            val view = binding?.recyclerView
            view?.apply {
                alpha = 1f
                translationY = 0f

                // Returns early if the fragment was detached, because the card code below needs
                // resources and viewModel.
                animateFloat(to = 0f, startDelay = duration, duration = duration2, interpolator = AccelerateInterpolator()) {
                    if (!isAdded)
                        return@animateFloat

                    if (binding?.cardView != null) {
                        binding?.cardView?.let { v ->
                            v.clearAnimation()
                            v.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            v.visibility = View.VISIBLE
                            // The shorter side of the card is passed with its corner radius and
                            // false to createFloatAnimator. That call may return null, so both
                            // playTogether branches below are needed.
                            val rMax: Float = minOf(v.width, v.height).toFloat()
                            var animCircular: ValueAnimator? =
                                ViewRevealAnimations.createFloatAnimator(v, rMax, v.radius, false)
                            animCircular?.addUpdateListener(PlaybackInjector(v))

                            // The pivot is the top-right corner, the same anchor the enter
                            // animation grows from.
                            v.pivotX = v.width.toFloat()
                            v.pivotY = 0f
                            v.scaleX = 1.0f
                            v.scaleY = 1.0f

                            // This runs from 1 to 0.001, the reverse of the enter animation's
                            // 0.001 to 1.
                            val animationTranslationY: ValueAnimator =
                                ValueAnimator.ofFloat(1.0f, 0.001f)
                            animationTranslationY.interpolator = DecelerateInterpolator()
                            animationTranslationY.addUpdateListener(RecorderInjector(v))

                            v.alpha = 1f

                            val animationAlpha: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
                            // Starts after 45 ms, which is half of 90. The AnimatorSet duration
                            // set below replaces the 90 ms length with 180 ms for every child. The
                            // delay still applies.
                            animationAlpha.startDelay =
                                90L / 2
                            animationAlpha.duration = 90L
                            animationAlpha.duration = 90L
                            animationAlpha.addUpdateListener(
                                RecorderTaskAttachmentsInjector(
                                    v
                                )
                            )

                            val animatorSet = AnimatorSet()
                            if (animCircular != null) {
                                animatorSet.playTogether(
                                    animCircular,
                                    animationTranslationY,
                                    animationAlpha
                                )
                            } else {
                                animatorSet.playTogether(
                                    animationTranslationY,
                                    animationAlpha
                                )
                            }
                            animatorSet.duration = 180
                            // Cancel goes to the same end handler, so the layers are cleared and
                            // close still happens if the set is cancelled.
                            animatorSet.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}
                                override fun onAnimationEnd(animation: Animator) {

                                    v.setLayerType(View.LAYER_TYPE_NONE, null)
                                    // viewModel.close() and the fragment view are only touched
                                    // while the fragment is still added.
                                    if (isAdded) {
                                        this@TaskDraftDialog.view?.setLayerType(View.LAYER_TYPE_NONE, null)
                                        viewModel.close()
                                    }
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    onAnimationEnd(animation)
                                }

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                            animatorSet.start()
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the menu list in this order: the title at 0, then each entry of R.array.priorities,
     * then Delete, then Send when allowed. These positions become the tags that clickListener
     * switches on. For example, with three priorities Delete is 4 and Send is 5.
     */
    private fun setupMenu(){

        val context = context ?: return
        val args = arguments ?: return
        // Without a priority there is nothing to select, so the dialog hides itself at once.
        if(!args.containsKey("PRIORITY_VALUE")){
            hideCard(0)
            return
        }

        val priority = args.getInt("PRIORITY_VALUE")
        menuPriority = priority

        val arrMenu = mutableListOf<String>()

        val title = resources.getString(R.string.priority)
        arrMenu.add(title)

        val priorities = resources.getStringArray(R.array.priorities)
        arrMenu.addAll(priorities)

        val delete = resources.getString(R.string.delete)
        arrMenu.add(delete)

        if(args.containsKey("canUpload")) {
            canUpload = args.getBoolean("canUpload")
            // The key is removed so it is read only once. On recreation, onViewCreated restores
            // canUpload from the saved state before this runs.
            args.remove("canUpload")
        }

        if(canUpload) {
            val send = resources.getString(R.string.send)
            arrMenu.add(send)
        }

        binding?.recyclerView?.setHasFixedSize(true)
        // The current priority is handed to the adapter as the selected position.
        binding?.recyclerView?.adapter = SmallDialogAdapter(arrMenu,
            priority,
            R.drawable.selector_second_level_background,
            R.color.selectedItemRecyclerView,
            ContextCompat.getDrawable(context, R.drawable.task_editor_header),
            ContextCompat.getDrawable(context, R.drawable.task_editor_divider),
            ContextCompat.getColor(context, R.color.colorTextSecondary),
            ContextCompat.getColor(context, R.color.colorAdapterTextPrimary),
            ContextCompat.getColor(context, R.color.colorAccentSecondary),
            clickListener)

        // Removed after use. menuPriority keeps the value for onSaveInstanceState, which writes it
        // back under the same key.
        args.remove("PRIORITY_VALUE")
    }

    override fun onSaveInstanceState(outState: Bundle) {

        outState.putBoolean("canUpload", canUpload)
        menuPriority?.let { outState.putInt("PRIORITY_VALUE", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key reads as false. This is also the value the field has without saved state.
        if(savedInstanceState != null)
            canUpload = savedInstanceState.getBoolean("canUpload")

        if(savedInstanceState != null && savedInstanceState.containsKey("PRIORITY_VALUE"))
            // The saved priority is put back into the arguments because setupMenu reads only from
            // the arguments, and it runs later, when the enter animation ends.
            arguments?.putInt("PRIORITY_VALUE", savedInstanceState.getInt("PRIORITY_VALUE"))

        AnalyticsHelper.logScreenView(activity, "Task Draft Dialog screen")

        val vto = binding?.rootLayout?.viewTreeObserver

        // Card sizes are only known after layout. The listener removes itself on its first call,
        // so the placement and animation run once.
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!isAdded)
                    return

                val vtoRoot = binding?.rootLayout
                if (vtoRoot != null) {
                    val vto = vtoRoot.viewTreeObserver
                    vto?.removeOnGlobalLayoutListener(this)


                }

                val args: Bundle = arguments ?: return
                // The card top is "cy" plus the dialog padding. A missing "cy" reads as 0.
                val Y = args.getInt("cy") +
                        resources.getDimensionPixelSize(R.dimen.adapter_dialog_padding);
                val cardHeight = (binding?.cardView?.height ?: 0) + Y
                val rootHeight = binding?.rootLayout?.height ?: 0

                // If the card would overflow the root, it is lifted by the overflow plus a margin.
                // For example, with cy 500 and padding 16, Y is 516. A card height of 400 gives
                // cardHeight 916. With a root height of 800, dy is 116, and a margin of 24 gives
                // newY 516 - 116 - 24 = 376.
                if (rootHeight < cardHeight) {
                    //reduce padding
                    val padding =
                        resources.getDimensionPixelSize(R.dimen.card_view_dialog_margin)
                    val dy = cardHeight - rootHeight
                    val newY = Y - dy - padding
                    binding?.cardView?.y = newY.toFloat()
                } else
                    binding?.cardView?.y = Y.toFloat()

                view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                binding?.cardView?.let { v ->
                    if (!isAdded)
                        return

                    v.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    v.visibility = View.VISIBLE
                    v.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    v.visibility = View.VISIBLE
                    val rMax: Float = minOf(v.width, v.height).toFloat()
                    var animCircular: ValueAnimator? =
                        ViewRevealAnimations.createFloatAnimator(v, rMax, v.radius, true)
                    animCircular?.addUpdateListener(PlaybackInjector(v))

                    v.pivotX = v.width.toFloat()
                    v.pivotY = 0f
                    // The card starts scaled to 0.001 around its top-right corner and at alpha 0.
                    // These match the start values of the animators below.
                    v.scaleX = 0.001f
                    v.scaleY = 0.001f

                    val animationTranslationY: ValueAnimator = ValueAnimator.ofFloat(0.001f, 1.0f)
                    animationTranslationY.interpolator = AccelerateInterpolator()
                    animationTranslationY.addUpdateListener(RecorderInjector(v))

                    v.alpha = 0f

                    val animationAlpha: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    animationAlpha.duration = 90L
                    animationAlpha.duration = 90L
                    animationAlpha.addUpdateListener(RecorderTaskAttachmentsInjector(v))

                    val animatorSet = AnimatorSet()

                    if (animCircular != null) {
                        animatorSet.playTogether(animCircular, animationTranslationY, animationAlpha)
                    } else {
                        animatorSet.playTogether(animationTranslationY, animationAlpha)
                    }

                    // The 180 ms set duration overrides the 90 ms given to animationAlpha.
                    animatorSet.duration = 180
                    animatorSet.addListener(object : Animator.AnimatorListener {
                        // Cancel calls onAnimationEnd, and an AnimatorSet can report end after
                        // cancel. This flag keeps the menu and the close listener from being set
                        // up twice.
                        private var handled = false
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            v.setLayerType(View.LAYER_TYPE_NONE, null)
                            if (!isAdded || handled)
                                return
                            handled = true

                            v.setLayerType(View.LAYER_TYPE_NONE, null)
                            // Taps are wired only after the card is fully shown, so an early
                            // outside tap cannot start hideCard during the reveal.
                            setupCloseListener()
                            setupMenu()

                            view.setLayerType(View.LAYER_TYPE_NONE, null)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            onAnimationEnd(animation)
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    animatorSet.start()
                }
            }
        })
    }

    /**
     * Any click on the root, the area around the card, dismisses without posting a result.
     */
    fun setupCloseListener(){
        binding?.rootLayout?.apply {
            setOnClickListener { root -> onCancelClick(root) }
        }
    }

    private fun onCancelClick(root: View) {
        hideCard(0)
    }

    companion object{
        val TAG: String = TaskDraftDialog::class.java.name

        /**
         * The Serializable results posted under TAG. Delete and Send carry no data.
         * PrioritySelected carries the Priority chosen from the tapped row.
         */
        sealed class Action : Serializable {
            object Delete: Action()
            object Send: Action()

            class PrioritySelected(val priority: Priority) : Action()
        }
    }
}
