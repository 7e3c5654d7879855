/*
 * Edits a task's fields in a list of rich-text editors and saves them through an injected
 * presenter. onCreate injects the presenter. onViewCreated binds the arguments and, only if a task
 * detail exists, sets up the toolbar, the save button and the editor list, then registers a
 * GlobalLayoutListener that wires and reveals the ten formatting buttons. The adapter's ready
 * callback stores the current editor, which formatting clicks and text-change forwarding both act
 * on. Saving disables the button until onError re-enables it or onChangesSaved returns the detail
 * and leaves.
 */
package com.garmevex.dictate.ui.fragment.task

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import app.di.factories.TaskEditorModule
import app.di.task.DaggerTaskEditorComponent
import app.di.task.TaskEditorFragmentInjector
import app.navigation.setResult
import app.task.adapter.TaskEditorAdapter
import base.BaseBindingFragment
import base.componentProvider
import app.ui.binding.TaskEditorBinding
import app.ui.editor.RichEditorCallback
import jp.wasabeef.richeditor.RichEditor
import app.ui.helpers.animateView
import app.util.AnalyticsHelper
import app.util.AppVariant
import app.ui.keyboard.KeyboardHelper
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenter
import com.garmevex.speech.write.R
import io.tpro.views.custom.CustomRichEditor
import javax.inject.Inject

class TaskEditorFragment : BaseBindingFragment<TaskEditorBinding>(), TaskEditorPresenter.TaskEditorView {

    companion object {
        /**
         * Both fragmentTag() and resultKey() return this class name, and onChangesSaved sends its
         * result under the same key, so callers can use either.
         */
        private val FRAGMENT_TAG = TaskEditorFragment::class.java.name
        fun fragmentTag() = FRAGMENT_TAG
        fun resultKey() = FRAGMENT_TAG
    }

    @Inject
    @JvmField
    var presenter: TaskEditorPresenter? = null
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> TaskEditorBinding =
            { inflater, container, _ -> TaskEditorBinding.inflate(inflater, container, false) }
    private var richEditorContract: RichEditor? = null

    /**
     * Readiness for the presenter's view contract is tied to whether the fragment is attached.
     */
    override fun ready(): Boolean = isAdded

    private val taskEditorComponent: TaskEditorFragmentInjector by lazy {
        DaggerTaskEditorComponent
                .builder()
                .appComponent(componentProvider.appComponent())
                .taskEditorModule(TaskEditorModule())
                .build()
    }

    /**
     * GlobalLayoutListener calls this before revealToolbar on the first layout with the fragment
     * attached.
     */
    fun onLayoutReady() {
        scheduleToolbarAnimation()
    }

    fun revealToolbar() {
        animateToolbarContainer()
    }

    /**
     * Extract the task ID and the task detail from the arguments and supply
     * them to the presenter via setters.
     */
    private fun bindArguments() {
        // A fragment shown without arguments throws here instead of rendering.
        val bundle = arguments
                ?: throw IllegalStateException("No arguments set")

        // On a recreated view the "taskDetail" entry has already been removed, so the copy kept on
        // the presenter is used.
        val taskDetail = bundle.getParcelable<TaskDetail>("taskDetail") ?: presenter?.taskDetail
        // With no detail from either source, the screen is left through the navigator and the
        // presenter is never given this view; onViewCreated then sees the null detail and stops.
        if (taskDetail == null) {
            LoggerDelegate.emitter?.invoke(IllegalStateException("Missing task detail object"))
            navigator().resetState()
            return
        }

        // Throws only after the detail check, so a missing detail is handled before a missing
        // presenter.
        presenter?.apply {
            view = this@TaskEditorFragment
            taskId = bundle.getInt("taskId")
            this.taskDetail = taskDetail
        } ?: throw IllegalStateException("Missing presenter")

        // The detail is dropped after being handed over, so if the view is created again,
        // getParcelable returns null and the presenter's copy is used.
        bundle.remove("taskDetail")
    }

    /**
     * Retrieve the possible field order and the task detail from the presenter and give them
     * to the adapter. Both must have been supplied to the presenter beforehand by [bindArguments].
     */
    private fun setupEditor() {
        presenter?.apply {
            val taskId = taskId
            val taskDetail = taskDetail
                    ?: throw IllegalStateException("Missing task detail object for task ID: $taskId")

            // Each text change from an editor is routed to onRichTextChanged, which reports it to
            // this presenter.
            val onTextChangeCallback = object : RichEditor.OnTextChangeListener {
                override fun onTextChange(text: String) = onRichTextChanged(this@apply, text)
            }

            // The adapter calls this when an editor is ready. The latest editor becomes the target
            // of both the formatting buttons and text-change routing.
            val richEditorCallback: RichEditorCallback = object : RichEditorCallback {
                override fun onRichEditorReady(customRichEditor: CustomRichEditor) {
                    richEditorContract = customRichEditor
                }
            }

            // The white background stays while the list fades in, and setupRecyclerView makes it
            // transparent when the fade ends.
            binding?.constraintLayout?.setBackgroundColor(Color.WHITE)
            binding?.taskEditorRecyclerView?.visibility = View.VISIBLE
            binding?.containerWarningView?.visibility = View.GONE
            binding?.progressBar?.visibility = View.GONE

            val possibleOrder = getPossibleOrder()
            var nonEditableFieldString = ""

            activity?.resources?.apply {
                nonEditableFieldString = getString(R.string.non_editable_field)
            }

            val adapter = TaskEditorAdapter(
                    nonEditableFieldString,
                    possibleOrder,
                    taskDetail,
                    onTextChangeCallback,
                    richEditorCallback
            )

            adapter.setHasStableIds(true)
            setupRecyclerView(adapter)
        }
    }

    private fun onRichTextChanged(presenter: TaskEditorPresenter, value: String) {
        // This only works when the current editor is a WebView whose tag is an Int. That tag is
        // passed to presenter.update with the text; otherwise the change is dropped.
        val editor: WebView? = richEditorContract as? WebView
        (editor?.tag as? Int)?.let { presenter.update(it, value) }
    }

    // Sets up the toolbar buttons once the layout has been posted
    private fun scheduleToolbarAnimation() {
        // post defers the wiring until after the pending layout pass, so richTextEditor has a
        // measured height.
        binding?.run { richTextEditorLinearLayout.post { animateToolbarButtons() } }
    }

    // Offsets the button bar by the toolbar height and wires up the formatting buttons
    private fun animateToolbarButtons() {
        // The posted runnable can run after detachment, so it returns early in that case.
        if (!isAdded) return

        binding.let {
            // The offset is richTextEditor's height: a 120 px editor moves the bar 120 px down,
            // and animateToolbarContainer animates translationY back to 0.
            it?.richTextEditor?.height?.toFloat()?.also { editor -> it?.richTextEditorLinearLayout?.translationY = editor }

            // Array order sets each button's index tag, which must match the when branches in
            // onActionClicked, from 0 bold to 9 subscript. Missing buttons are skipped but keep
            // their index.
            arrayOf(
                    it?.actionBold,
                    it?.actionItalic,
                    it?.actionUnderline,
                    it?.actionUnorderedList,
                    it?.actionOrderedList,
                    it?.actionAlignLeft,
                    it?.actionAlignCenter,
                    it?.actionAlignRight,
                    it?.actionSuperscript,
                    it?.actionSubscript
            ).forEachIndexed { i, v -> v?.let { setupActionButton(it, i) } }
        }
    }

    private fun setupSaveButton() {
        binding?.saveButton?.setOnClickListener { onSaveClicked() }
    }

    private fun onSaveClicked() {
        binding?.run {
            // The button stays disabled until onError re-enables it; on success the screen is left
            // instead.
            saveButton.isEnabled = false
            saveProgressBar.visibility = View.VISIBLE
        }
        presenter?.saveChanges()
    }

    private fun setupToolbar(): Toolbar? = binding?.toolbar?.apply {
        setTitle(R.string.edit_document)
        setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
        setNavigationOnClickListener { onBackClicked() }
    }

    private fun onBackClicked() {
        navigator().resetState()
    }

    /**
     * One shared listener serves all the formatting buttons, and the button's tag selects the
     * action.
     */
    private val onClickListener = View.OnClickListener { view -> onActionClicked(view) }

    private fun onActionClicked(view: View) {
        // Tags outside 0 to 9 do nothing. With no ready editor, richEditorContract is null and no
        // call is made.
        when (view.tag as Int) {
            0 -> richEditorContract?.setBold()
            1 -> richEditorContract?.setItalic()
            2 -> richEditorContract?.setUnderline()
            3 -> richEditorContract?.setBullets()
            4 -> richEditorContract?.setNumbers()
            5 -> richEditorContract?.setAlignLeft()
            6 -> richEditorContract?.setAlignCenter()
            7 -> richEditorContract?.setAlignRight()
            8 -> richEditorContract?.setSuperscript()
            9 -> richEditorContract?.setSubscript()
        }
    }

    private fun setupRecyclerView(adapter: TaskEditorAdapter) {
        binding?.taskEditorRecyclerView?.run {
            setHasFixedSize(true)
            // About half the items are cached: itemCount 7 gives (7 - 1) / 2 = 3, and 1 or 0 items
            // give 0 because Kotlin integer division truncates toward zero.
            setItemViewCacheSize((adapter.itemCount - 1) / 2)
            // The hardware layer is used only during the fade-in; the end callback sets it back to
            // none.
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            this.adapter = adapter
            // Fades in after a 500 ms delay over 300 ms. The end callback checks isAdded because
            // the animation can outlive the fragment.
            animateView(toAlpha = 1f, startDelay = 500, duration = 300, onEnd = {
                if (!isAdded) return@animateView

                binding?.taskEditorRecyclerView?.setLayerType(View.LAYER_TYPE_NONE, null)
                binding?.constraintLayout?.setBackgroundColor(Color.TRANSPARENT)
            })
        }
    }

    private fun setupActionButton(imageButton: ImageButton, index: Int) {
        // Tint the button with the primary colour when "speechWrite" is one of the listed variant values
        if ("speechWrite" in listOf(AppVariant.GALWAY_CLINIC, AppVariant.SSC, AppVariant.EVERGREEN).map { it.value }) {
            (activity?.resources)?.let {
                imageButton.run {
                    setColorFilter(ResourcesCompat.getColor(it, R.color.colorPrimary, null), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        imageButton.run {
            // onActionClicked switches on this stored index.
            tag = index
            setOnClickListener(onClickListener)
        }
    }

    private fun animateToolbarContainer() {
        binding?.richTextEditorLinearLayout?.let {
            // Brings the bar from its offset back to 0 at full opacity over 200 ms, then clears
            // the editor's background.
            it.animateView(toAlpha = 1f, translationY = 0F, duration = 200, onEnd = {
                if (!isAdded) return@animateView
                binding?.richTextEditor?.setBackgroundColor(Color.TRANSPARENT)
            })
        }
    }

    override fun onChangesSaved() {
        KeyboardHelper.hideKeyboard(this)
        try {
            // The result and navigation wait 500 ms after the keyboard is hidden.
            Handler().postDelayed({
                if (!isAdded) return@postDelayed // fragment became detached before the handler ran

                // If the presenter's detail is null, no result is set, but the screen still
                // closes.
                presenter?.taskDetail?.apply { setResult(this@TaskEditorFragment, FRAGMENT_TAG, this) } // send result

                navigator().resetState()
            }, 500)
        } catch (exception: Exception) {
            // Only exceptions thrown while posting are caught here; the delayed block runs later,
            // outside this try.
            LoggerDelegate.emitter?.invoke(exception)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the presenter is set by the time onViewCreated
        // and bindArguments use it.
        taskEditorComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The presenter is torn down with the fragment, not with its view.
        presenter?.destroy()
        super.onDestroy()
    }

    override fun onError(errorMessage: ErrorMessage) {
        binding?.run {
            // Undoes onSaveClicked so the save can be retried.
            saveButton.isEnabled = true
            saveProgressBar.visibility = View.GONE
        }
        // Shows a warning whose text includes errorMessage.code.
        navigator().saveCredentials(
                getString(R.string.warning),
                getString(R.string.save_document_error, errorMessage.code)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsHelper.logScreenView(activity, "Task Editor screen")
        // This must run first, because setupEditor reads the id and detail it hands to the
        // presenter.
        bindArguments()
        // When no detail exists, bindArguments has already navigated away, so the rest of the
        // setup is skipped.
        if (presenter?.taskDetail == null) return
        setupToolbar()
        setupSaveButton()
        setupEditor()

        // Registered last, so the listener's first callback finds the toolbar and editor list
        // already set up.
        binding?.richTextEditorLinearLayout?.let { layout ->
            layout.viewTreeObserver?.addOnGlobalLayoutListener(GlobalLayoutListener(this, layout, this))
        }
    }
}
