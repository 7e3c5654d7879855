/*
 * Shows a document-type list for a group inside an animated card, and either hands the chosen id
 * back to the caller or sends it to the presenter. After injection in onCreate the presenter is
 * attached. Once the card's first layout is done, it is placed from the "cy"/"cx" arguments and
 * grown in with scale, alpha and reveal animators. Only when that animation ends is the presenter
 * asked for data with the "GroupId" argument. The presenter answers through the view callbacks,
 * which switch between the list, the progress bar and a warning text, and every close goes through
 * hideCard, which animates the card away and navigates back.
 */
package com.garmevex.dictate.ui.dialog

import app.task.adapter.SelectableItemAdapter
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.StringRes
import app.ui.binding.DialogDocumentTypeBinding
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenter
import com.garmevex.speech.write.R
import storage.FileSizeHelper
import app.di.settings.DocumentTypeComponent
import app.di.settings.DocumentTypeDialogInjector
import app.ui.helpers.animateFloat
import base.ComponentProvider
import javax.inject.Inject
import app.rules.di.DocumentTypeModule
import app.util.AnalyticsHelper
import util.PlaybackInjector
import util.RecorderInjector
import util.RecorderTaskAttachmentsInjector
import app.util.ViewRevealAnimations
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

class DocumentTypeDialog : BaseBottomDialog<DialogDocumentTypeBinding>(), DocumentTypePresenter.DocumentTypeView {

    private var animatingIn = false
    /**
     * Read from the "DocumentTypeDialogPassiveMode" argument in onCreate and false when the key is
     * absent; when true, picking a row returns its id through setNavigationResult and nothing is
     * sent to the presenter.
     */
    private var passiveMode = false
    @Inject
    lateinit var documentTypePresenter: DocumentTypePresenter

    /**
     * Built lazily on the first inject call in onCreate by joining the app component from
     * ComponentProvider with a new DocumentTypeModule.
     */
    private val documentTypeComponent: DocumentTypeDialogInjector by lazy {
        DocumentTypeComponent.builder()
                .appComponent(ComponentProvider.from(this).appComponent())
                .documentTypeModule(DocumentTypeModule())
                .build()
    }

    override fun isTranslucent(): Boolean = animatingIn

    /**
     * The attach flag handed in is ignored and false is always passed, so inflation never attaches
     * the root to the parent.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogDocumentTypeBinding =
            { inflater, parent, _ -> DialogDocumentTypeBinding.inflate(inflater, parent, false) }

    private fun setupClickListeners() {
        // A tap on the frame closes the card, and the warning text works as a retry button for a
        // failed load.
        binding?.containerFrame?.setOnClickListener { onLayoutClick(it) }
        binding?.warningTextView?.setOnClickListener { onRetryClick(it) }
    }

    private fun onLayoutClick(view: View) {
        // Turned off so a second tap cannot start another close while the first one runs; hideCard
        // clears it as well.
        view.isClickable = false
        hideCard()
    }

    private fun onRetryClick(v: View) {
        // Stays disabled until showMessage, onInvalidGroupId or onSuccess enables it again, so
        // repeated taps cannot send more retries meanwhile.
        v.isEnabled = false
        arguments?.let {
            // Bundle.getInt gives 0 when "GroupId" is missing; false marks a plain retry, while
            // onRefresh passes true, and the presenter decides what the flag changes.
            val groupId = it.getInt("GroupId")
            documentTypePresenter.requestIfNeeded(false, groupId)
        }
    }

    private fun setupRefreshListener() {
        binding?.swipeRefreshLayout?.setOnRefreshListener { onRefresh() }
    }

    private fun onRefresh() {
        arguments?.let {
            val groupId = it.getInt("GroupId")
            documentTypePresenter.requestIfNeeded(true, groupId)
        }
    }

    /**
     * Guards onItemClick: it is set on the first row tap and cleared only in the end or cancel
     * listener of the closing animation in hideCard, so row taps during a close are dropped.
     */
    private var busy = false

    private val clickListener = View.OnClickListener { v -> onItemClick(v) }

    private fun onItemClick(v: View) {
        if (busy) {
            return
        }

        busy = true
        binding?.containerFrame?.isEnabled = false
        // A row whose tag is not an Int yields -1, which skips selection and the presenter and
        // only closes the card.
        val position = v.tag as? Int ?: -1

        if (position >= 0) {
            (binding?.documentTypeRecyclerView?.adapter as? SelectableItemAdapter)?.select(position)

            if (passiveMode) {
                documentTypePresenter.getDocumentTypes()?.let {
                    val selectedDocumentType = it.getOrNull(position)
                    // Rows whose id is -1 give the caller no result, yet the card still closes
                    // below.
                    selectedDocumentType?.id?.takeIf { it != -1 }?.let {
                        // The result is keyed by this class's TAG, so whoever listens on that key
                        // gets the chosen id.
                        setNavigationResult(Companion.TAG, it)
                    }
                }

                hideCard()
                // Returning here skips hideCard(350) at the end, so in passive mode the card
                // starts closing with no start delay.
                return
            }

            // The progress bar replaces the list while the presenter handles the change for this
            // position, together with app details such as the file size from FileSizeHelper and
            // the SDK level.
            showLoading()
            documentTypePresenter.updateDocumentType(
                    position,
                    "1.17.3",
                    "com.garmevex.speech.write",
                    FileSizeHelper.getAppFileSize(requireContext()),
                    "",
                    Build.VERSION.SDK_INT.toString()
            )
        }

        // The 350 becomes the start delay of the closing AnimatorSet, so the highlighted row stays
        // in view briefly before the card shrinks.
        hideCard(350)
    }

    /**
     * Nothing is shown if the fragment has no activity, because the string cannot be resolved
     * then.
     */
    private fun showMessageResource(@StringRes messageResId: Int) {
        activity?.let {
            val message = it.resources.getString(messageResId)
            showMessage(message)
        }
    }

    private fun showError(errorMessage: ErrorMessage) {
        var message: String
        when (errorMessage.code) {
            // All three connection-type codes show the same no_groups_found string and ignore the
            // message the error carries.
            IO_EXCEPTION, NO_INTERNET_CONNECTION, TIMEOUT -> {
                showMessageResource(R.string.no_groups_found)
                return
            }
            else -> {
                message = errorMessage.message
                // Fallback for an empty server text: an error with code 42 and a blank message
                // shows the unknown_error format with 42 put in its placeholder; without an
                // activity the format is empty and so is the text.
                if (message.isBlank()) {
                    val messageBase = activity?.resources?.getString(R.string.unknown_error).orEmpty()
                    message = String.format(messageBase, errorMessage.code)
                }
            }
        }

        showMessage(message)
    }

    private fun showMessage(message: String) {
        // Re-enables the frame that onItemClick or onSuccess turned off, so the user can close the
        // card from an error state.
        binding?.containerFrame?.isEnabled = true

        binding?.swipeRefreshLayout?.let {
            if (it.isRefreshing) {
                it.isRefreshing = false
            }
        }

        binding?.warningTextView?.let {
            with(it) {
                this.isEnabled = true
                this.text = message
                // Starting at alpha 0 and then animating to 1 fades the warning in over 200 ms
                // rather than popping it in.
                this.alpha = 0f
                this.visibility = View.VISIBLE
                (it as View).animateFloat(to = 1f, duration = 200)
            }
        }

        // With the progress bar and list both gone, the warning is the only content left;
        // onSuccess brings the list back.
        binding?.progressBar?.visibility = View.GONE
        binding?.swipeRefreshLayout?.visibility = View.GONE
    }

    /**
     * Fades the list out over 200 ms, and in that fade's end action shrinks and fades the card
     * toward its top-right corner, with an optional reveal animator.
     */
    override fun hideCard(delay: Long) {
        // When the fragment is detached, nothing happens at all, including the navigateBack at the
        // end.
        if (!isAdded) return

        binding?.containerFrame?.isClickable = false

        binding?.documentTypeRecyclerView?.let { recyclerView ->
            with(recyclerView) {
                // A hardware layer is used only during the fade and removed in its end action.
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
                this.alpha = 1f
                recyclerView.clearAnimation()
                recyclerView.animateFloat(to = 0f, duration = 200, interpolator = null) {
                    // The fade finishes later, so by then the fragment may be detached; the check
                    // keeps the card work from touching a binding that has gone.
                    if (isAdded) {
                        binding?.documentTypeRecyclerView?.setLayerType(View.LAYER_TYPE_NONE, null)

                        binding?.cardView?.let { cardView ->
                            cardView.clearAnimation()
                            cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            cardView.visibility = View.VISIBLE

                            // createFloatAnimator can return null, and then only the scale and
                            // alpha animators play; it gets the smaller side of the card and its
                            // corner radius, with false here and true in onViewCreated for the two
                            // directions.
                            val animator = ViewRevealAnimations.createFloatAnimator(
                                    cardView,
                                    minOf(cardView.width, cardView.height).toFloat(),
                                    cardView.radius,
                                    false)
                            animator?.addUpdateListener(PlaybackInjector(cardView))

                            // A pivot at the right edge and top makes the card shrink into its
                            // top-right corner.
                            cardView.pivotX = cardView.width.toFloat()
                            cardView.pivotY = 0f
                            cardView.scaleX = 1f
                            cardView.scaleY = 1f
                            // Ends at 0.001f, the same scale the opening animation in
                            // onViewCreated starts from.
                            val scaleDownAnimator = ValueAnimator.ofFloat(
                                    1f, 0.001f)
                            scaleDownAnimator.interpolator = DecelerateInterpolator()
                            scaleDownAnimator.addUpdateListener(
                                    RecorderInjector(cardView))

                            cardView.alpha = 1f
                            val alphaAnimator = ValueAnimator.ofFloat(
                                    1f, 0f)
                            val duration = 180L
                            // 180 / 2 / 2 = 45 ms, so the card fades only after the shrink is
                            // under way.
                            alphaAnimator.startDelay = duration / 2 / 2
                            alphaAnimator.duration = duration / 2
                            alphaAnimator.duration = duration / 2
                            alphaAnimator.addUpdateListener(
                                    RecorderTaskAttachmentsInjector(cardView))
                            val animatorSet = AnimatorSet()

                            animator?.let {
                                animatorSet.playTogether(it, scaleDownAnimator,
                                        alphaAnimator)
                            } ?: run {
                                animatorSet.playTogether(scaleDownAnimator, alphaAnimator)
                            }
                            // AnimatorSet.duration applies 180 ms to each child and replaces the
                            // child durations set above, while the alpha animator keeps its own 45
                            // ms start delay.
                            animatorSet.duration = duration
                            animatorSet.startDelay = delay
                            animatorSet.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    cardView.setLayerType(View.LAYER_TYPE_NONE, null)
                                    // Clearing busy here is the only way row taps work again; the
                                    // cancel path calls this method, so busy is cleared even when
                                    // the animation is cancelled.
                                    busy = false
                                    if (isAdded) {
                                        binding?.cardView?.visibility = View.INVISIBLE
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

        // Runs right after the fade is scheduled and does not wait for the card animation to end.
        viewModel.navigateBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come before attachView below, because documentTypePresenter is a
        // lateinit field set only by this call.
        documentTypeComponent.inject(this)
        super.onCreate(savedInstanceState)

        documentTypePresenter.attachView(this)

        arguments?.let { passiveMode = it.getBoolean("DocumentTypeDialogPassiveMode") }
    }

    /**
     * Called when the presenter has no data; it shows the no_document_type_found text through
     * showMessage.
     */
    override fun onEmpty() {
        showMessageResource(R.string.no_document_type_found)
    }

    override fun onError(errorMessage: ErrorMessage) {
        showError(errorMessage)
    }

    /**
     * Lays out the screen like showMessage with a fixed text, but leaves the container frame in
     * whatever enabled state it had.
     */
    override fun onInvalidGroupId() {
        binding?.swipeRefreshLayout?.let {
            if (it.isRefreshing) {
                it.isRefreshing = false
            }
        }

        binding?.warningTextView?.let {
            it.apply {
                this.isEnabled = true
                this.text = getString(R.string.please_select_a_group_first)
                this.alpha = 0f
                this.visibility = View.VISIBLE
                (it as View).animateFloat(to = 1f, duration = 200)
            }
        }

        binding?.progressBar?.visibility = View.GONE
        binding?.swipeRefreshLayout?.visibility = View.GONE
    }

    /**
     * Closes this dialog and then opens the auth screen, with two flags whose meaning lies in the
     * view model.
     */
    override fun onInvalidToken() {
        viewModel.navigateBack()
        viewModel.showAuthFragment(true, true)
    }

    override fun onPause() {
        // The presenter is torn down on each pause, the counterpart of attachView in onCreate.
        documentTypePresenter.destroy()
        super.onPause()
    }

    override fun onSuccess() {
        // The frame stays disabled until the list's fade-in ends, so a tap on the frame cannot
        // close the card during the reveal.
        binding?.containerFrame?.isEnabled = false

        try {
            // The list is built 500 ms later on the looper of the calling thread; the catch only
            // covers errors raised while posting, not those inside the delayed block.
            Handler().postDelayed({
                if (isAdded) {
                    val documentTypes = documentTypePresenter.getDocumentTypes()
                    // A null or empty list is reported as document_type_not_found, and the list
                    // never appears.
                    if (documentTypes == null || documentTypes.isEmpty()) {
                        showMessageResource(R.string.document_type_not_found)
                        return@postDelayed
                    }

                    binding?.documentTypeRecyclerView?.let {
                        it.animateFloat(to = 1f, duration = 400, interpolator = DecelerateInterpolator(), endAction = {
                            if (isAdded) {
                                binding?.containerFrame?.isEnabled = true
                            }
                        })
                    }

                    // The value is matched against each type's id, not used as an index; it is -1
                    // only when there are no arguments, because a missing key gives 0, which is
                    // then matched as an id.
                    val downloadedPosition = arguments?.getInt("SelectedDocumentTypeId") ?: -1
                    val position: Int
                    if (downloadedPosition == -1) {
                        val selectedDocumentType = documentTypePresenter.getDefaultDocumentType()?.id
                        // indexOfFirst gives -1 when there is no default or its id is not in the
                        // list, and -1 is passed to the adapter as the selected position.
                        position = documentTypes.indexOfFirst { it.id == selectedDocumentType }
                    } else {
                        position = documentTypes.indexOfFirst { it.id == downloadedPosition }
                    }

                    binding?.documentTypeRecyclerView?.let {
                        val names = documentTypes.map { it.title }

                        // Titles keep the order of documentTypes, so a row position maps back to
                        // its type through getDocumentTypes().getOrNull(position) in onItemClick.
                        it.adapter = SelectableItemAdapter(names, position,
                                R.drawable.selector_second_level_background,
                                R.color.selectedItemRecyclerView,
                                clickListener)
                    }

                    binding?.progressBar?.visibility = View.GONE

                    binding?.warningTextView?.apply {
                        this.isEnabled = true
                        this.visibility = View.GONE
                    }

                    binding?.swipeRefreshLayout?.let {
                        it.visibility = View.VISIBLE
                        if (it.isRefreshing) {
                            it.isRefreshing = false
                        }
                    }
                }
            }, 500)
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }

    }

    /**
     * Logs the screen view, then waits for the card's first global layout, because positioning and
     * the reveal both need its measured width and height.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsHelper.logScreenView(activity, "Document Type Dialog screen")

        binding?.cardView?.let {
            if (!isAdded) return
            val cardView = it
            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressLint("ObsoleteSdkInt")
                override fun onGlobalLayout() {
                    if (!isAdded) return

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener on its first call makes all of this run once;
                        // before Jelly Bean the method has the older name.
                        cardView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    } else {
                        cardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }

                    // The top edge goes to "cy" plus adapter_dialog_padding: cy 300 with a 16 px
                    // padding gives y = 316.
                    arguments?.let { cardView.y =
                        (it.getInt("cy") + cardView.resources
                                .getDimensionPixelSize(R.dimen.adapter_dialog_padding)).toFloat()
                    }
                    // Only in landscape and when "cx" is not -1 is the right edge set margin
                    // pixels left of cx: cx 1000, width 400, margin 8 gives x = 592.
                    if (isLandscape) {
                        arguments?.let {
                            if (it!!.getInt("cx") != -1) {
                                cardView.x =
                                    (it!!.getInt("cx") - cardView.width -
                                            cardView.resources.getDimensionPixelSize(R.dimen.card_view_dialog_margin)).toFloat()
                            }
                        }
                    }

                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                    // Click and refresh listeners are added only now, so taps before the card has
                    // been laid out do nothing.
                    setupClickListeners()
                    setupRefreshListener()

                    binding?.cardView?.let {
                        if (!isAdded) return

                        val cardView = it
                        it.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        it.visibility = View.VISIBLE

                        it.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        it.visibility = View.VISIBLE

                        val animator = ViewRevealAnimations.createFloatAnimator(
                                it,
                                minOf(it.width, it.height).toFloat(),
                                it.radius,
                                true)
                        animator?.addUpdateListener(PlaybackInjector(it))

                        it.pivotX = it.width.toFloat()
                        it.pivotY = 0f
                        // Scale 0.001 and alpha 0 are set before the set starts, so the card does
                        // not show at full size before the first frame.
                        it.scaleX = 0.001f
                        it.scaleY = 0.001f

                        val scaleDownAnimator = ValueAnimator.ofFloat(
                                0.001f, 1f)
                        scaleDownAnimator.interpolator = AccelerateInterpolator()
                        scaleDownAnimator.addUpdateListener(
                                RecorderInjector(it))

                        it.alpha = 0f
                        val alphaAnimator = ValueAnimator.ofFloat(
                                0f, 1f)
                        val duration = 180L
                        alphaAnimator.duration = duration / 2
                        alphaAnimator.duration = duration / 2
                        alphaAnimator.addUpdateListener(
                                RecorderTaskAttachmentsInjector(it))
                        val animatorSet = AnimatorSet()
                        animator?.let {
                            animatorSet.playTogether(it, scaleDownAnimator,
                                    alphaAnimator)
                        } ?: run {
                            animatorSet.playTogether(scaleDownAnimator, alphaAnimator)
                        }

                        // The 180 ms applies to every child, so the scale, alpha and reveal
                        // animators all run for the same length.
                        animatorSet.duration = duration
                        animatorSet.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            // The first data request waits until the opening animation ends or is
                            // cancelled, and uses "GroupId", which is 0 if the key is missing.
                            override fun onAnimationEnd(animation: Animator) {
                                cardView.setLayerType(View.LAYER_TYPE_NONE, null)
                                if (isAdded) {
                                    cardView.setLayerType(View.LAYER_TYPE_NONE, null)

                                    if (isAdded) {
                                        arguments?.getInt("GroupId")?.let {
                                            documentTypePresenter.requestIfNeeded(false, it)
                                        }
                                    }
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
            })
        }
    }

    /**
     * The presenter can use this to check that the fragment is still attached before calling back.
     */
    override fun ready(): Boolean = isAdded

    /**
     * Shows only the progress bar; onSuccess, showMessage and onInvalidGroupId each hide it again.
     */
    override fun showLoading() {
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.swipeRefreshLayout?.visibility = View.GONE
        binding?.warningTextView?.visibility = View.GONE
    }

    companion object {
        /**
         * The class name serves as the key for the navigation result set in onItemClick and is
         * what getTag returns.
         */
        val TAG = DocumentTypeDialog::class.java.name

        fun getTag(): String {
            return TAG
        }
    }
}
