/*
 * Shows a bottom dialog that collects a subject's name, visitor id and, in medical mode, a birth
 * field, and hands the result back as a navigation result keyed by TAG. onCreate injects and
 * attaches the presenter. onViewCreated then waits for the card's first layout before it restores
 * state (arguments first, then saved state), sets up QR entry, autocomplete, hints and length
 * filters, and fades the fields in. Click listeners and focus are only wired once that fade ends.
 * Submitting builds a Subject, posts Result.Success and runs the fade-out, which ends by resetting
 * the view model.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.di.factories.RememberSubjectsModule
import base.ComponentProvider
import app.di.task.CustomSubjectDialogInjector
import app.di.task.RememberSubjectsComponent
import app.navigation.removeResult
import app.ui.binding.DialogCustomSubjectBinding
import app.ui.helpers.animateView
import app.ui.helpers.isSpeechWriteEnabled
import app.ui.input.setupEnterKey
import app.ui.keyboard.KeyboardHelper
import app.ui.keyboard.focusFirstEmptyField
import app.ui.widget.MedicalRegisterEditText
import app.util.AnalyticsHelper
import app.util.AppVariant
import app.util.UserSettingsQueries
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenter
import com.garmevex.speech.write.R
import java.io.Serializable
import javax.inject.Inject
import subject.picker.DisplayMode
import subject.picker.SubjectAdapter
import subject.picker.SubjectDataSource

class CustomSubjectDialog : BaseBottomDialog<DialogCustomSubjectBinding>(), RememberSubjectsPresenter.RememberSubjectView, SubjectDataSource {
    /**
     * Built lazily on first access, which happens in onCreate through inject; it wires the
     * app-wide component from ComponentProvider together with a fresh RememberSubjectsModule.
     */
    private val settingsComponent: CustomSubjectDialogInjector by lazy {
        RememberSubjectsComponent.builder()
            .appComponent(ComponentProvider.of(this).appComponent())
            .rememberSubjectsModule(RememberSubjectsModule())
            .build()
    }

    /**
     * Filled by settingsComponent.inject in onCreate; any access before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var rememberSubjectsPresenter: RememberSubjectsPresenter

    /**
     * The attach-to-parent argument is ignored and false is always passed, so the base dialog
     * decides where the root view is attached.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogCustomSubjectBinding =
        { inflater, container, _ -> DialogCustomSubjectBinding.inflate(inflater, container, false) }

    companion object {
        /**
         * Key under which submitSubject publishes the result through setNavigationResult.
         */
        val TAG: String = CustomSubjectDialog::class.java.name

        /**
         * Called when the dialog has finished.
         */
        sealed class Result : Serializable {
            /**
             * Carries the entered subject; Result is Serializable so it can travel through the
             * navigation result mechanism.
             */
            class Success(val subject: Subject) : Result()
        }
    }

    /**
     * Set from the presenter in onViewCreated; gates autocomplete setup and is passed to
     * focusFirstEmptyField.
     */
    private var rememberSubjects: Boolean = false
    /**
     * Defaults to true, but restoreState overwrites it with getBoolean, which gives false when a
     * restored bundle lacks the "medicalMode" key.
     */
    private var medicalMode: Boolean = true
    /**
     * Read back from arguments or saved state; QR entry is set up only when this and
     * UserSettingsQueries.alwaysOn() are both true.
     */
    private var qrCodeEnabled: Boolean = false

    /**
     * Holds the last subject saved in onSaveInstanceState or accepted by restoreState.
     */
    private var subject: Subject? = null

    /**
     * A constant val, so hasBinding always returns true.
     */
    private val enabled: Boolean = true

    // ============================================================
    // Lifecycle
    // ============================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        // Dependency injection
        settingsComponent.inject(this)

        // Injection runs before super.onCreate and before attachView, because attachView goes
        // through the lateinit presenter.
        super.onCreate(savedInstanceState)

        // Attach view
        rememberSubjectsPresenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Check if remember subjects is enabled
        rememberSubjects = rememberSubjectsPresenter.rememberSubjectsEnabled()
        // The result of findLastSubjects is not kept here; getSubjects calls the same method again
        // whenever an adapter asks for data.
        if(rememberSubjects) {
            // Load last subjects
            rememberSubjectsPresenter.findLastSubjects()
        }

        AnalyticsHelper.logScreenView(activity, "Subject Dialog screen")
        // Without a binding none of the layout-time setup below runs.
        val cardView = binding?.cardView ?: return
        if (!isAdded) return

        // The listener removes itself on its first callback, so its body runs once, after the card
        // has been measured and laid out.
        cardView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("ObsoleteSdkInt")
            override fun onGlobalLayout() {
                if (!isAdded) return

                // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    cardView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    cardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

                // Checked again after removal because the callback can arrive after the fragment
                // is detached, when resources and arguments are no longer usable.
                if (!isAdded) return

                // Galway clinic variant shows a prefix in the visitor id field
                if (arrayOf(AppVariant.GALWAY_CLINIC).map { it.value }.contains("speechWrite")) {
                    val medicalRegisterNumberTextInputEditText = view.findViewById<MedicalRegisterEditText>(R.id.medicalRegisterNumberTextInputEditText)
                    // The id field is looked up through the view because the prefix setter belongs
                    // to MedicalRegisterEditText.
                    medicalRegisterNumberTextInputEditText?.setPrefix("GC")
                }

                // Fade in background
                fadeView(binding?.containerLayout, true)

                // Restore view state
                for (bundle in arrayOf(arguments, savedInstanceState).filterNotNull()) {
                    // Arguments are applied first and saved state second, so values from a
                    // recreated dialog override the launch arguments.
                    restoreState(bundle)
                }

                // Setup QRCode
                setupQrCode()

                // Setup text field autocomplete
                setupAutocomplete()

                // Medical mode input fields
                if (medicalMode) {
                    // The birth field is only shown in medical mode; the hints below switch
                    // between the patient and legal wording to match.
                    binding?.birthTextInputEditText?.setVisibility(View.VISIBLE)

                    // Set labels for speech write
                    if (isSpeechWriteEnabled()) {
                        // With speech write enabled the hints go on the input layouts; otherwise
                        // they go on the edit texts themselves.
                        binding?.nameTextInputLayout?.setHint(resources.getString(R.string.name_patient))
                        binding?.medicalRegisterNumberTextInputLayout?.setHint(resources.getString(R.string.subject_id))
                    } else {
                        binding?.nameTextInputEditText?.setHint(resources.getString(R.string.name_patient))
                        binding?.medicalRegisterNumberTextInputEditText?.setHint(resources.getString(R.string.subject_id))
                    }
                } else {
                    binding?.birthTextInputEditText?.setVisibility(View.GONE)

                    // Set labels for speech write
                    if (isSpeechWriteEnabled()) {
                        binding?.nameTextInputLayout?.setHint(resources.getString(R.string.name_patient_legal))
                        binding?.medicalRegisterNumberTextInputLayout?.setHint(resources.getString(R.string.subject_id_legal))
                    } else {
                        binding?.nameTextInputEditText?.setHint(resources.getString(R.string.name_patient_legal))
                        binding?.medicalRegisterNumberTextInputEditText?.setHint(resources.getString(R.string.subject_id_legal))
                    }
                }

                // Maxlimit input
                val maxLengthFilter = InputFilter.LengthFilter(100)
                // The 100-character filter is appended to the field's existing filters rather than
                // replacing them.
                binding?.nameTextInputEditText?.let { field -> field.filters = field.filters?.let { it + maxLengthFilter } }

                // Under the prefixed-id condition the field is looked up through the view as a
                // MedicalRegisterEditText; either branch appends the same length filter.
                if (!arrayOf(AppVariant.GALWAY_CLINIC).map { it.value }.contains("speechWrite")) {
                    val field = binding?.medicalRegisterNumberTextInputEditText
                    if (field != null) field.filters = field.filters?.let { it + maxLengthFilter }
                } else {
                    val v = view.findViewById<MedicalRegisterEditText>(R.id.medicalRegisterNumberTextInputEditText)
                    if (v != null) v.filters = v.filters + maxLengthFilter
                }

                val b = binding?.birthTextInputEditText
                if (b != null) b.filters = b.filters?.let { it + maxLengthFilter }


                // Animate fields in
                binding?.innerContainer?.let { inner ->
                    inner.alpha = 0f
                    // The fields fade from alpha 0 to 1 over 300 ms. Clicks and initial focus are
                    // attached only in the end callback, so nothing can be tapped or submitted
                    // mid-fade or after detachment.
                    inner.animateView(
                        alpha = 1f,
                        animDuration = 300,
                        interpolator = DecelerateInterpolator()
                    ) {
                        if (isAdded) {
                            setupClickListeners()
                            updateFieldState()
                        }
                    }
                }

                // Submit on enter in the birth field
                binding?.birthTextInputEditText?.let { field -> setupEnterKey(field) { submitSubject() } }
            }
        })
    }

    // ============================================================
    // Implementation
    // ============================================================

    fun onRememberedLoaded(subjects: Long) {
        animateContentIn()
    }

    /**
     * Answers the data source's readiness check with whether the fragment is still attached.
     */
    override fun ready(): Boolean {
        return isAdded
    }

    override fun isTranslucent() = false

    /**
     * The delay argument is not used; the fade-out starts at once.
     */
    override fun hideCard(delay: Long) = animateContentIn()

    /**
     * Called by both SubjectAdapter instances through the SubjectDataSource role to supply
     * suggestions.
     */
    override fun getSubjects(): List<Subject> {
        return rememberSubjectsPresenter.findLastSubjects()
    }

    fun hasBinding(): Boolean {
        return enabled
    }



    override fun onSaveInstanceState(outState: Bundle) {
        // Builds a fresh Subject from the current field text and also stores it in the subject
        // field. Birth is captured only in medical mode, and the visitor id is saved as typed,
        // without any prefix.
        subject = Subject().also { i ->
            outState.putBoolean("medicalMode", medicalMode)
            outState.putBoolean("qrCodeEnabled", qrCodeEnabled)

            binding?.nameTextInputEditText?.text?.let { i.name = it.toString() }
            binding?.medicalRegisterNumberTextInputEditText?.text?.let { i.visitorId = it.toString() }
            if (medicalMode) binding?.birthTextInputEditText?.text?.let { i.birth = it.toString() }

            outState.putParcelable("subject", i)
        }

        // The subject is saved through putParcelable, so restoreState must read it back with
        // getParcelable under the same key.
        super.onSaveInstanceState(outState)
    }

    private fun setupNameAutocomplete() {
        val ctx: Context = requireContext()

        // FULL_NAME mode makes suggestions match on the name; the adapter pulls its list from this
        // dialog's getSubjects.
        val subjectAdapter = SubjectAdapter(
            ctx,
            R.id.title,
            DisplayMode.FULL_NAME,
            this
        )

        val textInputEditText = binding?.nameTextInputEditText ?: return
        textInputEditText.setAdapter(subjectAdapter)

        // Fill other fields
        binding?.nameTextInputEditText?.setOnItemClickListener { adapterView, view, i, l ->
            onNameSuggestionSelected(adapterView, view, i, l)
        }
    }

    /**
     * Picking a name suggestion fills all three fields from the stored subject and puts the cursor
     * after the name. Entries of the wrong adapter type, or without a subject, are ignored.
     */
    private fun onNameSuggestionSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
        val adapter = adapterView.adapter as? SubjectAdapter ?: return
        val suggestion = adapter.getItem(i) ?: return
        val subject = suggestion.subject ?: return

        binding?.nameTextInputEditText?.setText(subject.name)
        binding?.medicalRegisterNumberTextInputEditText?.setText(subject.visitorId)
        binding?.birthTextInputEditText?.setText(subject.birth)
        binding?.nameTextInputEditText?.setSelection(subject.name.length)
    }

    private fun setupVisitorIdAdapter() {
        val ctx: Context = requireContext()

        // Same setup as the name field, but VID mode matches suggestions on the visitor id.
        val subjectAdapter = SubjectAdapter(
            ctx,
            R.id.title,
            DisplayMode.VID,
            this
        )

        val visitorField = binding?.medicalRegisterNumberTextInputEditText ?: return
        visitorField.setAdapter(subjectAdapter)

        binding?.medicalRegisterNumberTextInputEditText?.setOnItemClickListener { adapterView, view, i, l ->
            onVisitorIdSelected(adapterView, view, i, l)
        }
    }

    private fun onVisitorIdSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
        val adapter = adapterView.adapter as? SubjectAdapter ?: return
        val suggestion = adapter.getItem(i) ?: return
        val subject = suggestion.subject ?: return

        binding?.nameTextInputEditText?.setText(subject.name)
        binding?.medicalRegisterNumberTextInputEditText?.setText(subject.visitorId)
        binding?.birthTextInputEditText?.setText(subject.birth)
        // Mirrors onNameSuggestionSelected except that the cursor goes to the end of the visitor
        // id.
        binding?.medicalRegisterNumberTextInputEditText?.setSelection(subject.visitorId.length)
    }

    private fun setupAutocomplete() {
        if (!isAdded) return
        // With remembering off, neither field gets an adapter, so no suggestions appear.
        if (rememberSubjects) {
            setupNameAutocomplete()
            setupVisitorIdAdapter()
        }
    }

    private fun setupQrCode() {
        if (!UserSettingsQueries.alwaysOn() || !qrCodeEnabled) return

        getActivity()?.let { activity ->
            val drawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.ic_qrcode_gray)
            // The third argument of setCompoundDrawablesWithIntrinsicBounds is the right-hand
            // slot, where the QR icon is placed.
            binding?.medicalRegisterNumberTextInputEditText
                ?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    drawable,
                    null
                )
        }

        // Tapping that right-hand area opens the scanner; this listener is set even when the
        // activity is null and no icon was drawn.
        binding?.medicalRegisterNumberTextInputEditText
            ?.setOnRightClickListener { openQrScanner() }
    }

    private fun openQrScanner() {
        // removeResult is given the camera dialog's class name before the scanner opens, then the
        // view model shows the dialog and observes the scanned string.
        removeResult(this, CameraReaderDialog.CLASS_NAME)

        viewModel.showCameraReaderDialog(
            viewLifecycleOwner = this,
            observer = Observer<String> { data -> onQrResult(data) }
        )
    }

    private fun onQrResult(data: String) {
        viewModel.resetState()
        // The scanned string replaces whatever was typed in the visitor id field, with no prefix
        // handling.
        binding?.medicalRegisterNumberTextInputEditText?.setText(data)
    }

    private fun updateFieldState() {
        // The birth field is part of the keyboard and focus handling only in medical mode,
        // matching its visibility.
        val handled: List<View> = if (medicalMode) {
            listOfNotNull(
                binding?.nameTextInputEditText,
                binding?.medicalRegisterNumberTextInputEditText,
                binding?.birthTextInputEditText
            )
        } else {
            listOfNotNull(
                binding?.nameTextInputEditText,
                binding?.medicalRegisterNumberTextInputEditText
            )
        }

        KeyboardHelper.register(this, handled)
        // Focus goes to the first empty field among these, in the order listed here.
        focusFirstEmptyField(handled.filterIsInstance<EditText>(), rememberSubjects)
    }

    private fun setupClickListeners() {
        // Tapping the dim background and pressing cancel both dismiss without sending a result.
        for (view in arrayOf(binding?.containerLayout, binding?.cancelButton)) {
            view?.setOnClickListener { v -> onFrameClicked(v) }
        }
        binding?.sendButton?.setOnClickListener { v -> onSubmitClicked(v) }
    }

    private fun onFrameClicked(v: View) {
        // Buttons are disabled first so a second tap cannot start another dismissal or a submit
        // during the animation.
        disableButtons()
        animateContentIn()
    }

    private fun animateContentIn() {
        val inner = binding?.innerContainer ?: return
        inner.alpha = 1f

        // Two 200 ms fades run one after the other, fields first and then the background, so the
        // whole exit takes about 400 ms. Each step stops if the fragment has been detached.
        inner.animateView(
            alpha = 0f,
            animDuration = 200
        ) {
            if (!isAdded) return@animateView

            val container = binding?.containerLayout ?: return@animateView
            container.alpha = 1f

            container.animateView(
                alpha = 0f,
                animDuration = 200
            ) {
                // Resetting the view model state is the last step of the exit, for both cancel and
                // submit.
                if (isAdded) viewModel.resetState()
            }
        }
    }

    private fun disableButtons() {
        binding?.containerLayout?.isEnabled = false
        binding?.cancelButton?.isEnabled = false
        binding?.sendButton?.isEnabled = false

        KeyboardHelper.hideKeyboard(this)
    }


    private fun onSubmitClicked(v: View) {
        submitSubject()
    }

    private fun submitSubject() {
        // Disabling first blocks a double submit from the button and from the enter key on the
        // birth field.
        disableButtons()

        fun txt(et: EditText?): String {
            return et?.text?.toString() ?: ""
        }

        var visitorId = ""

        // Under this condition the id is read trimmed from the view and "GC" is added in front
        // unless it is empty. For example, "1234 " becomes "GC1234", while blank input stays "".
        if (arrayOf(AppVariant.GALWAY_CLINIC).map { it.value }.contains("speechWrite")) {
            // Read the trimmed text from the view
            val rawFromView: String? = view?.let { v ->
                v.findViewById<MedicalRegisterEditText?>(R.id.medicalRegisterNumberTextInputEditText)
                    ?.text
                    ?.toString()
                    ?.trim()
            }

            // Fall back to the binding field
            val digits = rawFromView ?: txt(binding?.medicalRegisterNumberTextInputEditText)
            visitorId = if (digits.isEmpty()) "" else ("GC" + digits)
        } else {
            visitorId = txt(binding?.medicalRegisterNumberTextInputEditText)
        }

        // Positional constructor: the name comes first, the visitor id fourth and the birth text
        // fifth. Birth is read even when its field is hidden outside medical mode.
        val subject = Subject(
            txt(binding?.nameTextInputEditText),
            "",
            "",
            visitorId,
            txt(binding?.birthTextInputEditText),
            "",
            "",
            null,
            "",
            "",
            true,
            ""
        )

        // The result is published before the exit animation starts, so it is delivered even if the
        // view goes away during the fade.
        setNavigationResult(TAG, Companion.Result.Success(subject))

        // Animate content, then perform callback
        animateContentIn()
    }

    /**
     * Rejects null and any subject with a name, alternative id, visitor id or birth of 100
     * characters or more. For example, a 100-character name returns null, while a 99-character
     * name passes.
     */
    private fun validateSubject(subject: Subject?): Subject? {
        // Every field must be shorter than 100 characters
        if (subject != null &&
            subject.name.length < 100 &&
            subject.alternativeId.length < 100 &&
            subject.visitorId.length < 100 &&
            subject.birth.length < 100
        ) {
            return subject
        }
        return null
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // getBoolean defaults to false, so a bundle without this key switches medical mode
            // off.
            medicalMode = savedInstanceState.getBoolean("medicalMode")
            qrCodeEnabled = savedInstanceState.getBoolean("qrCodeEnabled", false)

            // Try restoring subject
            validateSubject(savedInstanceState.getParcelable<Subject>("subject"))?.let { s ->
                // Restore subject
                subject = s

                // Fields are filled only for subjects with an empty alternative id; any other
                // valid subject clears the fields instead.
                if (s.alternativeId.isEmpty()) {
                    binding?.nameTextInputEditText?.setText(s.name)

                    // Under the prefixed-id condition a leading "GC" is stripped, so "GC1234"
                    // shows as "1234" and the prefix is not added twice when submitting again.
                    val vid = if (arrayOf(AppVariant.GALWAY_CLINIC).map { it.value }.contains("speechWrite")) {
                        // Remove the prefix
                        s.visitorId.removePrefix("GC")
                    } else {
                        s.visitorId
                    }

                    binding?.medicalRegisterNumberTextInputEditText?.setText(vid)

                    if (medicalMode) {
                        binding?.birthTextInputEditText?.setText(s.birth)
                    }
                } else {
                    binding?.nameTextInputEditText?.setText("")
                    binding?.medicalRegisterNumberTextInputEditText?.setText("")

                    if (medicalMode) {
                        binding?.birthTextInputEditText?.setText("")
                    }
                }
            }

            // Removing the key stops the same bundle from restoring the subject a second time,
            // which matters for the arguments bundle that persists with the fragment.
            savedInstanceState.remove("subject")
        }
    }
}
