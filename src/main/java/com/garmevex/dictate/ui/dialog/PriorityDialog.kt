/*
 * Shows a bottom dialog card that lists priorities from a string array, and reveals and hides it
 * with matching scale, alpha and corner animations anchored at the card's top-right corner. After
 * the first layout pass, LayoutPositionListener places the card from the "cy" and "cx" arguments
 * and starts the reveal. When the reveal ends, RevealEndListener wires the close target and fills
 * the list. A tap on a row or on the container leads to hideCard, which fades the list, shrinks
 * the card and hands control to HideAnimatorListener. The dismissing flag ties onItemClicked to
 * HideAnimatorListener, so only one row tap can start a hide until that hide finishes.
 */
package com.garmevex.dictate.ui.dialog

import app.task.adapter.SelectableItemAdapter
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.ui.binding.DialogPriorityBinding
import com.garmevex.speech.write.R
import app.ui.helpers.animateFloat
import kotlin.math.min
import util.RecorderTaskAttachmentsInjector as AlphaUpdateListener
import util.PlaybackInjector as RadiusUpdateListener
import util.RecorderInjector as ScaleUpdateListener
import app.util.ViewRevealAnimations.createFloatAnimator
import app.util.AnalyticsHelper.logScreenView

class PriorityDialog : BaseBottomDialog<DialogPriorityBinding>() {

    /**
     * The binding is always inflated with attachToParent set to false, whatever the third argument
     * says.
     */
    private val inflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogPriorityBinding =
        { layoutInflater, parent, _ -> DialogPriorityBinding.inflate(layoutInflater, parent, false) }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogPriorityBinding
        get() = inflater

    private var cancelable = false
    /**
     * Set by onItemClicked and cleared only in HideAnimatorListener, so row taps made while a hide
     * is running return early.
     */
    private var dismissing = false

    /**
     * Every row the adapter builds shares this one listener; the row index travels in the clicked
     * view's tag.
     */
    private val itemClickListener = View.OnClickListener { view -> onItemClicked(view) }

    override fun isTranslucent(): Boolean = cancelable

    private fun onCancelClicked(view: View) {
        hideCard()
    }

    /**
     * Works in two stages. After the given delay the list fades to 0 over 200 ms, and only when
     * that fade ends does the card shrink toward its top-right corner while fading out. Each stage
     * checks isAdded again because the fragment can be detached while it waits.
     */
    override fun hideCard(delay: Long) {
        if (isAdded) {
            val dialogContent = viewBinding?.container
            // Turning off clicks first keeps a second tap on the backdrop from starting another
            // hide.
            dialogContent?.isClickable = false
            val recyclerView = viewBinding?.recyclerView
            if (recyclerView != null) {
                recyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                // clean previous animation
                recyclerView.alpha = 1f
                recyclerView.clearAnimation()
                recyclerView.postDelayed({ recyclerView.animateFloat(to = 0f, duration = 200L, endAction = {
                    if (isAdded) {
                        recyclerView.setLayerType(View.LAYER_TYPE_NONE, null)

                        val cardView = viewBinding?.cardView
                        val dialog = this
                        if (cardView != null) {
                            cardView.clearAnimation()
                            cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            cardView.visibility = View.VISIBLE
                            // The radius animator may be null, in which case only scale and alpha
                            // run below.
                            val radiusAnimator = createFloatAnimator(cardView, min(cardView.width, cardView.height).toFloat(), cardView.radius, false)
                            radiusAnimator?.addUpdateListener(RadiusUpdateListener(cardView))
                            // The pivot is the top-right corner, the same point the reveal grows
                            // from, so the card collapses back to where it appeared.
                            cardView.pivotX = cardView.width.toFloat()
                            cardView.pivotY = 0f
                            cardView.scaleX = 1f
                            cardView.scaleY = 1f
                            // Shrinks to 0.001 rather than 0, which mirrors the reveal's starting
                            // scale.
                            val scaleAnimator = ValueAnimator.ofFloat(1f, 1f / 1000f)
                            scaleAnimator.interpolator = DecelerateInterpolator()
                            scaleAnimator.addUpdateListener(ScaleUpdateListener(cardView))
                            cardView.alpha = 1f
                            val alphaAnimator = ValueAnimator.ofFloat(1f, 0f)
                            // Alpha starts 45 ms (90 / 2) into the set, so the card shrinks a
                            // little before it begins to fade.
                            alphaAnimator.startDelay = HALF_ANIMATION_DURATION / 2
                            alphaAnimator.duration = HALF_ANIMATION_DURATION
                            alphaAnimator.duration = HALF_ANIMATION_DURATION
                            alphaAnimator.addUpdateListener(AlphaUpdateListener(cardView))
                            val animatorSet = AnimatorSet()
                            if (radiusAnimator != null) {
                                animatorSet.playTogether(radiusAnimator, scaleAnimator, alphaAnimator)
                            } else {
                                animatorSet.playTogether(scaleAnimator, alphaAnimator)
                            }
                            // An AnimatorSet passes its duration to all of its children, so each
                            // of them runs for 180 ms.
                            animatorSet.duration = ANIMATION_DURATION
                            // HideAnimatorListener releases the layer, resets dismissing and hides
                            // the card, whether the set ends or is cancelled.
                            animatorSet.addListener(HideAnimatorListener(cardView, dialog))
                            animatorSet.start()
                        }
                    }
                }) }, delay)
            }
        }

        // This runs as soon as hideCard is called, before either animation finishes, and even when the
        // fragment is no longer added.
        viewModel.navigateBack()
    }

    /**
     * Only RevealEndListener calls this, so the container cannot close the dialog before the
     * reveal has finished; a click hides the card with hideCard's default delay.
     */
    fun setupCloseButton() {
        val cancelButton = viewBinding?.container
        cancelButton?.setOnClickListener { view ->
            onCancelClicked(view)
        }
    }

    /**
     * The incoming PRIORITY_VALUE is 1-based while the adapter index is 0-based, so a value of 3
     * highlights row 2. A missing key reads as 0 and gives index -1.
     */
    private fun setupList() {
        val arguments = arguments
        if (arguments != null) {
            var binding = viewBinding
            if (binding != null) {
                val recyclerView = binding.recyclerView
                if (recyclerView != null) {
                    recyclerView.animateFloat(to = 1f, duration = 400L, interpolator = DecelerateInterpolator())
                    recyclerView.setHasFixedSize(true)

                    val priorities = recyclerView.resources.getStringArray(R.array.priorities)
                    val prioritiesList = priorities.toList()

                    recyclerView.adapter = SelectableItemAdapter(prioritiesList, (arguments.getInt("PRIORITY_VALUE") - 1),
                        R.drawable.selector_second_level_background, R.color.selectedItemRecyclerView,
                        itemClickListener)

                    // Because the key is removed here, a later call reads 0 and passes -1, so the
                    // stored priority is applied only once.
                    arguments.remove("PRIORITY_VALUE")
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreenView(activity, "Priority Dialog screen")

        // The card's size is not known until layout, so positioning and the reveal wait for the
        // first global layout pass.
        val cardView = viewBinding?.cardView
        if (cardView != null && isAdded) {
            cardView.viewTreeObserver.addOnGlobalLayoutListener(LayoutPositionListener(this, cardView, this, cardView, cardView, view, this))
        }
    }

    private fun onItemClicked(view: View) {
        if (dismissing) {
            return
        }
        dismissing = true
        // Disabling the container keeps it from starting a second hide while this one is pending.
        viewBinding?.container?.isEnabled = false

        // A view without an Int tag gives -1, which skips the selection and the result but still
        // hides the dialog.
        val index = view.tag as? Int ?: -1
        if (index >= 0) {
            val recyclerView = viewBinding?.recyclerView
            val adapter = recyclerView?.adapter
            if (adapter is SelectableItemAdapter) {
                adapter.select(index)
            }
            // Sends the 1-based priority back under TAG, so tapping row 0 reports 1.
            setNavigationResult(TAG, index + 1)
        }

        // The 350 ms delay leaves the new selection on screen before the list starts to fade.
        hideCard(CANCEL_DELAY)
    }


    /**
     * Finishes the reveal by releasing the hardware layers and, if the dialog is still added,
     * wiring the close target and building the list. Cancel is routed to onAnimationEnd, so this
     * work still happens if the reveal is interrupted.
     */
    private class RevealEndListener(private val card: View, private val host: BaseBottomDialog<*>, private val cardView: View, private val dialog: PriorityDialog, private val rootView: View) : Animator.AnimatorListener {

        override fun onAnimationCancel(animator: Animator) {
            onAnimationEnd(animator)
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            card.setLayerType(View.LAYER_TYPE_NONE, null)
            if (host.isAdded) {
                cardView.setLayerType(View.LAYER_TYPE_NONE, null)
                if (dialog.isAdded) {
                    dialog.setupCloseButton()
                    dialog.setupList()
                    rootView.setLayerType(View.LAYER_TYPE_NONE, null)
                }
            }
        }

        override fun onAnimationStart(animator: Animator) {
        }
    }

    /**
     * Handles only the first layout callback because it unregisters itself at once. It then
     * positions the card from the arguments and starts the reveal animation.
     */
    private class LayoutPositionListener(private val host: BaseBottomDialog<*>, private val layoutView: View, private val fragment: BaseBottomDialog<*>, private val anchorView: View, private val positionedView: View, private val rootView: View, private val dialog: PriorityDialog) : ViewTreeObserver.OnGlobalLayoutListener {

        @SuppressLint("ObsoleteSdkInt")
        override fun onGlobalLayout() {
            if (host.isAdded) {
                // removeGlobalOnLayoutListener is the older name for this call, used below API 16;
                // both branches remove this same listener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layoutView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    layoutView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

                var arguments = fragment.arguments
                if (arguments != null) {
                    // When cy is absent it reads as 0, which puts the card one padding below the
                    // top.
                    val cy = arguments.getInt("cy")
                    val margin = anchorView.resources.getDimensionPixelSize(R.dimen.adapter_dialog_padding)
                    positionedView.y = (cy + margin).toFloat()
                }
                if (fragment.isLandscape) {
                    arguments = fragment.arguments
                    if (arguments != null) {
                        // In landscape the card's right edge sits one margin left of cx: with cx
                        // 1000, width 400 and margin 16, x is 584. A cx of -1 leaves x unchanged.
                        val cx = arguments.getInt("cx")
                        if (cx != -1) {
                            val margin = anchorView.resources.getDimensionPixelSize(R.dimen.card_view_dialog_margin)
                            positionedView.x = (cx - positionedView.width - margin).toFloat()
                        }
                    }
                }

                // RevealEndListener releases this root layer once the reveal ends.
                rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                val cardView = dialog.viewBinding?.cardView
                if (cardView != null && dialog.isAdded) {
                    cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    cardView.visibility = View.VISIBLE

                    cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    cardView.visibility = View.VISIBLE
                    val radiusAnimator = createFloatAnimator(cardView, min(cardView.width, cardView.height).toFloat(), cardView.radius, true)
                    radiusAnimator?.addUpdateListener(RadiusUpdateListener(cardView))
                    cardView.pivotX = cardView.width.toFloat()
                    cardView.pivotY = 0f
                    // The card starts at 0.001 rather than 0 and grows from the top-right pivot.
                    // The accelerate interpolator keeps it small at first and speeds it up near
                    // full size.
                    cardView.scaleX = 1.0E-3f
                    cardView.scaleY = 1.0E-3f
                    val scaleAnimator = ValueAnimator.ofFloat(1.0E-3f, 1f)
                    scaleAnimator.interpolator = AccelerateInterpolator()
                    scaleAnimator.addUpdateListener(ScaleUpdateListener(cardView))
                    cardView.alpha = 0f
                    val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
                    alphaAnimator.duration = HALF_ANIMATION_DURATION
                    alphaAnimator.duration = HALF_ANIMATION_DURATION
                    alphaAnimator.addUpdateListener(AlphaUpdateListener(cardView))
                    val animatorSet = AnimatorSet()
                    if (radiusAnimator != null) {
                        animatorSet.playTogether(radiusAnimator, scaleAnimator, alphaAnimator)
                    } else {
                        animatorSet.playTogether(scaleAnimator, alphaAnimator)
                    }
                    animatorSet.duration = ANIMATION_DURATION
                    animatorSet.addListener(RevealEndListener(cardView, dialog, cardView, dialog, rootView))
                    animatorSet.start()
                }
            }
        }
    }

    /**
     * Completes a hide on end or cancel. It releases the card's hardware layer and clears
     * dismissing even if the fragment is gone, and it makes the card invisible only while the
     * dialog is still added.
     */
    private class HideAnimatorListener(private val view : View, private val dialog : PriorityDialog) : Animator.AnimatorListener {

        override fun onAnimationCancel(animator: Animator) {
            onAnimationEnd(animator)
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {

            view.setLayerType(View.LAYER_TYPE_NONE, null)
            dialog.dismissing = false
            if (dialog.isAdded) {
                dialog.viewBinding?.cardView?.visibility = View.INVISIBLE
            }
        }

        override fun onAnimationStart(animator: Animator) {
        }
    }

    companion object {

        /**
         * Serves as the key for the navigation result sent in onItemClicked; getTagName returns
         * the same value.
         */
        val TAG: String = PriorityDialog::class.java.name

        private const val ANIMATION_DURATION = 180L
        private const val HALF_ANIMATION_DURATION = 90L
        private const val CANCEL_DELAY = 350L

        fun getTagName(): String = TAG
    }
}
