/*
 * Shows a dialog card listing groups supplied by GroupPresenter and lets the user pick one.
 * onCreate injects the presenter, attaches this view and reads the passive flag. onViewCreated
 * waits for the first layout, positions the card from the "cy"/"cx" arguments and plays an opening
 * animation. Only when that animation ends does it wire the listeners and call
 * requestIfNeeded(false). The presenter's callbacks then drive the screen: onSuccess fills the
 * list after a delay, while onEmpty, onError and onInvalidToken show their own states. A tap
 * either returns the chosen id (passive mode) or sends updateGroup and waits for
 * onDocumentTypeSynchronized, which closes the card.
 */
package com.garmevex.dictate.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.ui.binding.DialogGroupBinding
import app.di.settings.GroupComponent
import base.appInstance
import app.rules.di.DocumentTypeModule
import app.rules.di.GroupModule
import app.ui.helpers.animateFloat
import app.task.adapter.SelectableItemAdapter
import app.util.AnalyticsHelper
import util.PlaybackInjector
import util.RecorderInjector
import util.RecorderTaskAttachmentsInjector
import app.util.ViewRevealAnimations
import storage.FileSizeHelper
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.presenter.settings.GroupPresenter
import com.garmevex.speech.write.R
import javax.inject.Inject
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

/**
 * Acts as the GroupPresenter.GroupView, so presenter results come back through the overridden
 * callbacks below.
 */
class GroupDialog : BaseBottomDialog<DialogGroupBinding>(), GroupPresenter.GroupView {

    /**
     * Built lazily on first access, which is the inject call in onCreate.
     */
    private val groupComponent by lazy {
        GroupComponent.builder()
            .appComponent(appInstance().appComponent())
            .groupModule(GroupModule())
            .documentTypeModule(DocumentTypeModule())
            .build()
    }

    @Inject
    lateinit var groupPresenter: GroupPresenter

    /**
     * Tap guard for onItemClicked. It is set by every tap that passes the guard and is cleared
     * only in onError and at the end of the closing animation in hideCard.
     */
    private var animating = false
    /**
     * Always false, so isTranslucent always returns false.
     */
    private val cancelable = false
    /**
     * When true, a selection is handed back as a navigation result instead of being sent to the
     * presenter with updateGroup.
     */
    private var passiveMode = false

    // Always inflates without attaching to the parent, whatever flag is passed.
    private val inflateBinding: (LayoutInflater, ViewGroup?, Boolean) -> DialogGroupBinding =
        { inflater, parent, _ -> DialogGroupBinding.inflate(inflater, parent, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come before attachView, because groupPresenter is lateinit and reading
        // it earlier throws UninitializedPropertyAccessException.
        groupComponent.inject(this)
        super.onCreate(savedInstanceState)
        groupPresenter.attachView(this)
        // Missing arguments or a missing key both give false.
        passiveMode = arguments?.getBoolean(GROUP_DIALOG_PASSIVE_MODE, false) ?: false
    }

    override fun isTranslucent(): Boolean {
        return cancelable
    }

    /**
     * Called only from the end of the opening animation, so the backdrop and retry text ignore
     * taps until the card is fully shown.
     */
    private fun setupClickListeners() {
        binding?.containerFrame?.setOnClickListener(::onCloseClicked)
        binding?.warningTextView?.setOnClickListener(::onRetryClicked)
    }

    private fun onCloseClicked(view: View) {
        hideCard()
    }

    private fun onRetryClicked(view: View) {
        // Disabled so repeated taps do not queue more requests; showMessage, onEmpty and
        // populateGroups enable it again.
        view.isEnabled = false
        groupPresenter.requestIfNeeded(false)
    }

    private fun setupRefreshListener() {
        binding?.swipeRefreshLayout?.setOnRefreshListener(::onRefreshTriggered)
    }

    private fun onRefreshTriggered() {
        // Pull-to-refresh passes true, while the first load and retry pass false.
        groupPresenter.requestIfNeeded(true)
    }

    private val itemClickListener = View.OnClickListener { view -> onItemClicked(view) }
    private fun onItemClicked(view: View) {
        if (animating) {
            return
        }
        animating = true
        // The item position is read from the view tag. A tag that is not an Int gives -1, so
        // nothing is selected or sent.
        val selectedPosition = (view.tag as? Int) ?: -1
        if (selectedPosition >= 0) {
            (binding?.groupsRecyclerView?.adapter as? SelectableItemAdapter)?.select(
                selectedPosition
            )
            if (passiveMode) {
                // Old groups are filtered out exactly as in scheduleGroupLoad, so the position
                // points at the same entry the list shows. For groups [A(old), B, C], tapping
                // position 1 picks C.
                val selectedGroup = groupPresenter.getGroups()?.filterNot { v -> v.old }
                    ?.getOrNull(selectedPosition)
                // An id of -1 returns no result, but the card is still closed.
                if (selectedGroup != null && selectedGroup.id != -1)
                    setNavigationResult(
                        tagName,
                        selectedGroup.id
                    )
                hideCard()
            } else {
                // The card stays open on this path; onDocumentTypeSynchronized closes it later,
                // and onError clears the tap guard.
                showLoading()
                // Besides the position, the call passes fixed strings, the app's file size, an
                // empty string and the SDK level as a decimal string (SDK 34 becomes "34").
                groupPresenter.updateGroup(
                    selectedPosition,
                    "1.17.3",
                    "com.garmevex.speech.write",
                    FileSizeHelper.getAppFileSize(requireContext()),
                    "",
                    Build.VERSION.SDK_INT.toString()
                )
            }
        }
    }

    private fun showError(errorMessage: ErrorMessage) {
        // Network-type codes all show the same no_groups_found text; any other code shows the
        // error's own message.
        when (errorMessage.code) {
            IO_EXCEPTION,
            NO_INTERNET_CONNECTION,
            TIMEOUT -> showMessageResource(R.string.no_groups_found)
            else -> {
                var message = errorMessage.message

                if (message.isBlank()) {
                    // A blank message is replaced by the unknown_error format filled with the
                    // code. If the fragment has no activity, the format is empty and so is the
                    // message.
                    message = String.format(
                        activity?.resources?.getString(R.string.unknown_error).orEmpty(),
                        errorMessage.code
                    )
                }
                showMessage(message)
            }
        }
    }

    private fun showMessage(text: String) {
        // The backdrop becomes clickable again so the user can close the card from an error state;
        // the warning text acts as the retry button.
        binding?.containerFrame?.isClickable = true
        if (binding?.swipeRefreshLayout?.isRefreshing == true) {
            binding?.swipeRefreshLayout?.isRefreshing = false
        }
        binding?.warningTextView?.apply {
            isEnabled = true
            setText(text)
            isVisible = true
        }
        binding?.progressBar?.isVisible = false
        binding?.swipeRefreshLayout?.isVisible = false
    }

    /**
     * Unlike showMessage, this fades the warning in over 200ms and leaves the backdrop's
     * clickability unchanged.
     */
    override fun onEmpty() {
        if (binding?.swipeRefreshLayout?.isRefreshing == true) {
            binding?.swipeRefreshLayout?.isRefreshing = false
        }
        binding?.warningTextView?.apply {
            isEnabled = true
            text = getString(R.string.no_groups_found)
            alpha = 0f
            isVisible = true
            animateFloat(
                alpha = 1f,
                duration = 200L
            )
        }
        binding?.progressBar?.isVisible = false
        binding?.swipeRefreshLayout?.isVisible = false
    }

    private fun showMessageResource(resourceId: Int) {
        // Without an activity, nothing is shown.
        activity?.let {
            showMessage(it.resources.getString(resourceId))
        }
    }

    override fun onInvalidToken() {
        // Closes this dialog first, then opens the auth screen with the back stack cleared and the
        // current screen replaced.
        viewModel.navigateBack()
        viewModel.showAuthFragment(
            clearStack = true,
            replace = true
        )
    }

    override fun onSuccess() {
        // A successful load does not fill the list at once; scheduleGroupLoad waits 500ms first.
        scheduleGroupLoad()
    }

    override fun onDocumentTypeSynchronized() {
        // The 350ms delay goes through the reposting branch of hideCard.
        hideCard(350L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsHelper.logScreenView(activity, "Group Dialog screen")

        // Stops if the binding is gone or the fragment is detached before any animation is set up.
        val cardView = binding?.cardView ?: return
        if (!isAdded) {
            return
        }

        // Width and height are still zero before layout, so positioning and the pivot depend on
        // this callback. The listener removes itself first, so the setup runs only once.
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressLint("ObsoleteSdkInt")
                override fun onGlobalLayout() {
                    if (isAdded) {
                        // Below SDK 16 only the older, deprecated removal method exists.
                        if (Build.VERSION.SDK_INT < 16) {
                            cardView.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                        } else {
                            cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        }

                        // The card's top is placed at "cy" plus the padding dimension. With cy 400
                        // and padding 16 it lands at y 416, and a missing key counts as 0.
                        arguments?.let { args ->
                            val cy = args.getInt("cy")
                            cardView.setY((cy + cardView.resources.getDimensionPixelSize(R.dimen.adapter_dialog_padding)).toFloat())
                        }
                        // In landscape, the card's right edge sits one margin to the left of "cx":
                        // with cx 1000, width 600 and margin 24, x becomes 376. A cx of -1 leaves
                        // x unchanged.
                        if (isLandscape) {
                            arguments?.getInt("cx")
                                ?.takeIf { x -> x != -1 }
                                ?.let { cx ->
                                    cardView.setX((cx - cardView.getWidth() - cardView.resources.getDimensionPixelSize(
                                        R.dimen.card_view_dialog_margin
                                    )).toFloat())
                                }
                        }
                        // Hardware layers on the root and the card during the animation are
                        // switched back to NONE in onAnimationEnd.
                        view.setLayerType(
                            View.LAYER_TYPE_HARDWARE, null
                        )
                        val cardView = binding?.cardView ?: return
                        if (!isAdded) {
                            return
                        }
                        cardView.setLayerType(
                            View.LAYER_TYPE_HARDWARE, null
                        )
                        cardView.setVisibility(View.VISIBLE)
                        cardView.setLayerType(
                            View.LAYER_TYPE_HARDWARE, null
                        )
                        cardView.setVisibility(View.VISIBLE)
                        // The radius animator may be null; in that case only the scale and alpha
                        // animators run.
                        val animatorSet = ViewRevealAnimations.radiusAnimator(
                            cardView,
                            Math.min(cardView.getWidth(), cardView.getHeight()).toFloat(),
                            cardView.getRadius(),
                            true
                        )
                            ?.apply {
                                addUpdateListener(PlaybackInjector(cardView))
                            }
                        // With the pivot at the top-right corner, the card grows out of that
                        // corner from a near-zero scale.
                        cardView.setPivotX(cardView.getWidth().toFloat())
                        cardView.setPivotY(0f)
                        cardView.setScaleX(0.001f)
                        cardView.setScaleY(0.001f)
                        // No duration is set here; the set's setDuration(180) applies to every
                        // child, including the alpha animator's 90ms, so all of them run 180ms.
                        val scaleAnimator = ValueAnimator.ofFloat(0.001f, 1f).apply {
                            interpolator = AccelerateInterpolator()
                            addUpdateListener(RecorderInjector(cardView))
                        }
                        cardView.setAlpha(0f)
                        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                            duration = 90L
                            setDuration(90L)
                            addUpdateListener(RecorderTaskAttachmentsInjector(cardView))
                        }
                        AnimatorSet()
                            .apply {
                                if (animatorSet != null) {
                                    playTogether(animatorSet, scaleAnimator, alphaAnimator)
                                } else {
                                    playTogether(scaleAnimator, alphaAnimator)
                                }
                                setDuration(180L)
                                addListener(
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {}
                                        // Routing cancel to end means the cleanup, the listeners
                                        // and the first request still happen if the animation is
                                        // cut short.
                                        override fun onAnimationCancel(animation: Animator) {
                                            onAnimationEnd(animation)
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            cardView.setLayerType(
                                                View.LAYER_TYPE_NONE,
                                                null
                                            )

                                            // After detach, this stops before the listeners or the
                                            // presenter are touched.
                                            if (!isAdded) {
                                                return
                                            }

                                            cardView.setLayerType(
                                                View.LAYER_TYPE_NONE,
                                                null
                                            )

                                            if (!isAdded) {
                                                return
                                            }

                                            setupClickListeners()
                                            setupRefreshListener()
                                            // The first group request is made only after the card
                                            // has finished opening.
                                            groupPresenter.requestIfNeeded(false)
                                            view.setLayerType(
                                                View.LAYER_TYPE_NONE,
                                                null
                                            )
                                        }

                                        override fun onAnimationRepeat(animation: Animator) {}
                                    }
                                )
                            }
                            ?.start()
                    }
                }
            }
        )
    }

    override fun onError(errorMessage: ErrorMessage) {
        // Clearing the guard lets the user tap another item after a failed update.
        animating = false
        showError(errorMessage)
    }

    override fun onPause() {
        // The presenter is destroyed on every pause, before super.onPause.
        groupPresenter.destroy()
        super.onPause()
    }

    override fun hideCard(startDelay: Long) {
        // A positive delay reposts the call on the main looper with 0. The early return means
        // navigateBack runs only in that later call, and only if the fragment is still added.
        if (startDelay > 0L) {
            Handler(Looper.getMainLooper()).postDelayed({ if (isAdded) hideCard(0L) }, startDelay)
            return
        }
        if (isAdded) {
            // The backdrop stops taking taps so the close sequence is not started twice.
            binding?.containerFrame?.isClickable = false
            binding?.groupsRecyclerView?.let { v ->
                v.setLayerType(
                    View.LAYER_TYPE_HARDWARE, null
                )
                // The list fades from 1 to 0 over 200ms first; the card collapses only after that
                // fade completes.
                v.alpha = 1f
                v.clearAnimation()
                v.animateFloat(
                    alpha = 0f,
                    duration = 200L
                ) {
                    if (isAdded) {
                        binding?.groupsRecyclerView?.setLayerType(
                            View.LAYER_TYPE_NONE,
                            null
                        )
                        // The card itself, bound here under the name cancelButton, runs the
                        // opening animation in reverse.
                        binding?.cardView?.let { cancelButton ->
                            cancelButton.clearAnimation()
                            cancelButton.setLayerType(
                                View.LAYER_TYPE_HARDWARE,
                                null
                            )
                            cancelButton.setVisibility(View.VISIBLE)
                            val animatorSet = ViewRevealAnimations.radiusAnimator(
                                cancelButton,
                                Math.min(
                                    cancelButton.getWidth(),
                                    cancelButton.getHeight()
                                ).toFloat(),
                                cancelButton.getRadius(),
                                false
                            )
                                ?.apply {
                                    addUpdateListener(PlaybackInjector(cancelButton))
                                }
                            cancelButton.setPivotX(cancelButton.getWidth().toFloat())
                            cancelButton.setPivotY(0f)
                            cancelButton.setScaleX(1f)
                            cancelButton.setScaleY(1f)
                            // Scale goes from 1 to 0.001 toward the same top-right pivot,
                            // decelerating.
                            val scaleAnimator = ValueAnimator.ofFloat(1f, 0.001f).apply {
                                interpolator = DecelerateInterpolator()
                                addUpdateListener(RecorderInjector(cancelButton))
                            }
                            cancelButton.setAlpha(1f)
                            val alphaAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                                // Alpha starts 90 / 2 = 45ms after the set starts.
                                // setDuration(180) on the set changes the duration but not this
                                // start delay.
                                this.startDelay = 90L / 2
                                duration = 90L
                                setDuration(90L)
                                addUpdateListener(RecorderTaskAttachmentsInjector(cancelButton))
                            }
                            AnimatorSet()
                                .apply {
                                    if (animatorSet != null) {
                                        playTogether(
                                            animatorSet,
                                            scaleAnimator,
                                            alphaAnimator
                                        )
                                    } else {
                                        playTogether(scaleAnimator, alphaAnimator)
                                    }
                                    setDuration(180L)
                                    addListener(
                                        object : Animator.AnimatorListener {
                                            override fun onAnimationStart(animation: Animator) {}
                                            override fun onAnimationCancel(animation: Animator) {
                                                onAnimationEnd(animation)
                                            }

                                            override fun onAnimationEnd(animation: Animator) {
                                                cancelButton.setLayerType(
                                                    View.LAYER_TYPE_NONE,
                                                    null
                                                )
                                                // The tap guard is released once the collapse ends
                                                // or is cancelled.
                                                animating = false

                                                if (isAdded) {
                                                    // The card is left invisible, not gone, so it keeps
                                                    // its layout size.
                                                    binding?.cardView?.isInvisible =
                                                        true
                                                }
                                            }

                                            override fun onAnimationRepeat(animation: Animator) {}
                                        }
                                    )
                                }
                                ?.start()
                        }
                    }
                }
            }
        }
        // For a zero delay this runs right after the fade is started, without waiting for the
        // animations. They finish only if the fragment is still added.
        viewModel.navigateBack()
    }

    override fun ready(): Boolean {
        // The presenter can check this to know the view is still attached.
        return isAdded
    }

    override fun showLoading() {
        // Only the progress bar is visible while loading; both the list and the warning are
        // hidden.
        binding?.progressBar?.isVisible = true
        binding?.swipeRefreshLayout?.isVisible = false
        binding?.warningTextView?.isVisible = false
    }

    private fun scheduleGroupLoad() {
        // The backdrop stays unclickable during the 500ms wait and becomes clickable again once
        // populateGroups finishes its fade.
        binding?.containerFrame?.isClickable = false
        if (binding?.swipeRefreshLayout?.isRefreshing == true) {
            binding?.swipeRefreshLayout?.isRefreshing = false
        }
        try {
            // The no-argument Handler uses the calling thread's looper and throws on a thread
            // without one. Any exception is passed to LoggerDelegate.emitter, if one is set.
            Handler().postDelayed(
                {
                    if (isAdded) {
                        // The same filter for old groups as in onItemClicked, so positions match
                        // on both sides.
                        val groups = groupPresenter.getGroups()?.filterNot { v -> v.old } ?: listOf()
                        if (groups.isNotEmpty()) {
                            populateGroups(groups)
                        } else {
                            showMessageResource(R.string.group_not_found)
                        }
                    }
                },
                500L
            )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun populateGroups(data: List<Group>) {
        // -1 tells the adapter that no row is preselected.
        var selectedId = -1
        // The list fades in over 400ms, and the backdrop becomes clickable only when the fade
        // ends.
        binding?.groupsRecyclerView?.animateFloat(
            alpha = 1f,
            interpolator = DecelerateInterpolator(),
            duration = 400L
        ) {
            if (isAdded) {
                binding?.containerFrame?.isClickable = true
            }
        }
        // Arguments without the key still return 0 rather than -1, so a group with id 0 is looked
        // up instead of the presenter's current group.
        var selectedGroupId = arguments?.getInt(SELECTED_GROUP_ID_KEY) ?: -1
        if (selectedGroupId == -1) {
            groupPresenter.getGroup()
                ?.id
                ?.let { v ->
                    selectedId =
                        data.indexOfFirst { v1 -> v1.id == v }
                }
        } else {
            // With ids [3, 7, 9] and a selected id of 7, the preselected index is 1; an id that is
            // not in the list gives -1.
            selectedId = data.indexOfFirst { it.id == selectedGroupId }
        }
        binding?.groupsRecyclerView?.apply {
            adapter =
                SelectableItemAdapter(data.map { it.name },
                    selectedId,
                    R.drawable.selector_second_level_background,
                    R.color.selectedItemRecyclerView,
                    itemClickListener
                )
        }
        binding?.progressBar?.isVisible = false
        // The warning is hidden but re-enabled so it can act as retry again later.
        binding?.warningTextView?.apply {
            isEnabled = true
            isGone = true
        }
        binding?.swipeRefreshLayout?.apply {
            isVisible = true
            if (isRefreshing) {
                isRefreshing = false
            }
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogGroupBinding
        get() = inflateBinding

    companion object {
        private const val GROUP_DIALOG_PASSIVE_MODE = "GroupDialogPassiveMode"
        private const val SELECTED_GROUP_ID_KEY = "SelectedGroupId"
        /**
         * Used as the result key in setNavigationResult; tag returns the same value.
         */
        val tagName = GroupDialog::class.java.name
        val tag: String
            get() {
                return tagName
            }
    }
}
