/*
 * Collects a handwritten signature on a SignaturePad and returns it as a Bitmap result to the
 * previous screen. onViewCreated sets up the action bar and the Skip visibility, then 500 ms later
 * wires the listeners, builds the PullGestureTracker and hides the preview bottom sheet, and
 * touches on the pad are also fed to that tracker. Saving trims and resizes the drawn bitmap,
 * stores it in signatureBitmap and expands the sheet with a preview. The preview and dataLayout
 * are then placed using bounds measured on the first reveal. Done, Skip and an empty Save all
 * finish through requestSignatureBitmap, and SheetCallback fades the sheet shadow and tints the
 * status bar as the sheet slides.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import base.BaseBindingFragment

import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.ui.activity.BaseBindingActivity
import com.garmevex.speech.write.R

import app.ui.binding.FragmentSignatureBinding

import app.signature.PullGestureTracker
import app.signature.SignaturePreviewState

import app.util.StatusBarStyler
import app.util.resizeAsync
import app.util.trimBitmap
import app.navigation.setResult

class SignatureFragment : BaseBindingFragment<FragmentSignatureBinding>() {
    companion object {
        /**
         * Key under which setResult publishes the signature, so the receiving screen must read the
         * result with the same string.
         */
        val tag: String = SignatureFragment::class.java.name
    }

    /**
     * Created in createSignatureData inside the delayed setup; onClearClicked, onSignatureTouch
     * and scaledSignatureHeight read it, and none of them can run before that point.
     */
    private lateinit var signatureData: PullGestureTracker
    /**
     * Measured once, on the first reveal, and then reused, so later layouts start from the
     * original positions rather than from views that alignSignatureToBounds or positionViews
     * already moved.
     */
    private var signatureBounds: SignaturePreviewState? = null

    private val sheetCallback = SheetCallback()
    private var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>? = null

    /**
     * Set only after resizeAsync delivers a non-null bitmap; the !! reads below rely on the sheet
     * not being revealed before that.
     */
    private var signatureBitmap: Bitmap? = null

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentSignatureBinding =
        { inflater, group, _ -> FragmentSignatureBinding.inflate(inflater, group, false) }

    /**
     * Falls back to 0 without a binding, which makes signatureFitsLayout false for any positive
     * scaled height.
     */
    private val dataLayoutHeight: Int get() = binding?.dataLayout?.height ?: 0

    /**
     * Trims the transparent bitmap before it is resized; null when there is no binding.
     */
    private fun captureSignatureImage(): Bitmap? =
        binding?.signaturePad?.transparentSignatureBitmap?.trimBitmap()

    /**
     * Fed the resized bitmap height; it dereferences signatureBitmap, so it may only be read after
     * a save has stored one.
     */
    private val scaledSignatureHeight: Float
        get() = signatureData.pullProgress(signatureBitmap!!.height)

    /**
     * False when the fragment has no arguments or the key is missing; true hides Skip and enables
     * the Up button and options menu.
     */
    private val isFromSettings: Boolean get() = arguments?.getBoolean("fromSettings") ?: false

    private fun hasBounds(): Boolean = signatureBounds != null

    /**
     * Waits 500 ms, then expands the sheet and shows the bitmap, then hands off to
     * updateSheetState, which waits a further 200 ms, so placement starts about 700 ms after the
     * resize completes.
     */
    private fun scheduleSheetReveal() {
        try {
            Handler().postDelayed(
                {
                    // The posted runnable still runs if the fragment was removed during the delay,
                    // so it stops here instead of touching views of a detached fragment.
                    if (!isAdded) return@postDelayed

                    bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)

                    binding?.signaturePreviewBitmap?.setImageBitmap(signatureBitmap)

                    updateSheetState()
                },
                500
            )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * On its first run this records the bounds, then it picks one of two placements. Example:
     * scaled height 200 against a data layout 250 tall fits, so alignSignatureToBounds runs; a
     * scaled height of 300 would choose positionViews.
     */
    private fun updateSheetState() {
        try {
            Handler().postDelayed(
                {
                    if (!isAdded) return@postDelayed
                    if (!hasBounds()) captureSignatureBounds()
                    if (signatureFitsLayout) alignSignatureToBounds()
                    else positionViews()
                },
                200
            )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private val signatureFitsLayout: Boolean get() = scaledSignatureHeight <= dataLayoutHeight

    /**
     * The caller receives a finish callback. Each use here calls it at once with null or
     * signatureBitmap, which stores the result under tag and pops this screen.
     */
    private fun requestSignatureBitmap(block: ((Bitmap?) -> Unit) -> Unit) = block { bitmap ->
        setResult(SignatureFragment.tag, bitmap)
        navigator().pop()
    }

    /**
     * previewBottom keeps the preview's bottom edge and signOffTop the data layout's y as they
     * were at the first reveal.
     */
    private fun captureSignatureBounds() {
        binding?.let {
            signatureBounds = SignaturePreviewState(
                previewBottom = it.signaturePreviewBitmap.bottom,
                signOffTop = it.dataLayout.y
            )
        }
    }

    // Signature fits: pin the data layout to its original top and hang the preview above it
    private fun alignSignatureToBounds() {
        // Example: signOffTop 1000, bitmap height 300 and scaled height 200 put the preview top at
        // 1000 - 300 + 200 = 900, so its bottom lands at 1200, 200 px below the data layout top.
        binding?.dataLayout?.y = signatureBounds!!.signOffTop

        binding?.signaturePreviewBitmap?.y =
            signatureBounds!!.signOffTop - signatureBitmap!!.height + scaledSignatureHeight
    }

    // Signature too tall: anchor the preview to its original bottom and move the data layout below it
    private fun positionViews() {
        // Example: previewBottom 900 and bitmap height 300 give y = 600. The data layout
        // then sits at 900 minus the scaled height.
        binding?.signaturePreviewBitmap?.y =
            (signatureBounds!!.previewBottom - signatureBitmap!!.height).toFloat()
        binding?.dataLayout?.y = signatureBounds!!.previewBottom - scaledSignatureHeight
    }

    /**
     * Called once from the delayed setup; each handler takes the clicked View only to match the
     * listener signature.
     */
    private fun bindClickListeners() {
        binding?.buttonSignatureAction?.setOnClickListener(this::onSaveClicked)
        binding?.textViewSignatureClear?.setOnClickListener(this::onClearClicked)
        binding?.textViewSignatureSkip?.setOnClickListener(this::onSkipClicked)
        binding?.cancelButton?.setOnClickListener(this::onCollapseClicked)
        binding?.approveButton?.setOnClickListener(this::onDoneClicked)
    }

    private fun onSaveClicked(view: View) {
        // When isEmpty() reports true, the fragment finishes with a null result and no image is
        // produced.
        if (binding?.signaturePad?.isEmpty == true) {
            requestSignatureBitmap { it(null) }
            return
        }

        // The button stays disabled while resizeAsync runs, so a second tap cannot start another
        // resize. The completion re-enables it even when the bitmap is null, and in that case
        // nothing is shown.
        binding?.buttonSignatureAction?.isEnabled = false
        captureSignatureImage()?.resizeAsync(onCompletion = { bitmap ->
            binding?.buttonSignatureAction?.isEnabled = true
            bitmap?.let {
                signatureBitmap = bitmap
                scheduleSheetReveal()
            }
        })
    }

    private fun onClearClicked(view: View) {
        // Clears the tracker and the pad together; clearing the pad reports onClear to the
        // listener below, which disables Save again.
        signatureData.reset()
        binding?.signaturePad?.clear()
    }

    /**
     * Skipping finishes with a null result, the same as saving an empty pad.
     */
    private fun onSkipClicked(view: View) = requestSignatureBitmap { it(null) }
    private fun onCollapseClicked(view: View) {
        // Hiding the sheet keeps signatureBitmap and the drawing, so the user can edit and save
        // again.
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    /**
     * Sends the resized bitmap stored by the last successful save.
     */
    private fun onDoneClicked(view: View) = requestSignatureBitmap { it(signatureBitmap) }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindTouchListeners() {
        binding?.signaturePad?.setOnTouchListener(this::onSignatureTouch)
        // Save is enabled only while the pad holds strokes.
        binding?.signaturePad?.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onSigned() {
                binding?.buttonSignatureAction?.isEnabled = true
            }

            override fun onClear() {
                binding?.buttonSignatureAction?.isEnabled = false
            }

            override fun onStartSigning() {}
        })
    }

    /**
     * Returning false leaves the event unconsumed, so the SignaturePad still draws the stroke
     * after the tracker has seen it.
     */
    private fun onSignatureTouch(view: View, event: MotionEvent): Boolean {
        signatureData.onTouch(event)
        return false
    }

    private fun setupActionBar() {
        (activity as AppCompatActivity?)?.setSupportActionBar(binding?.toolbar)
        ((activity as AppCompatActivity?)?.supportActionBar)?.let {
            // The Up button appears only when the screen is opened from settings; the title is
            // hidden in both cases.
            if (isFromSettings) it.run {
                setDisplayShowHomeEnabled(true)
                setDisplayHomeAsUpEnabled(true)
            }
            it.setDisplayShowTitleEnabled(false)
        }
    }

    private fun setupBottomSheet() {
        binding?.bottomSheetPreview?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
            // Removing the callback first keeps a single registration if this runs again on the
            // same behavior.
            bottomSheetBehavior?.removeBottomSheetCallback(sheetCallback)
            bottomSheetBehavior?.addBottomSheetCallback(sheetCallback)
        }
    }

    /**
     * Reads the pad's bottom and the signature line's y, so it runs inside the delayed setup after
     * the first layout; each value falls back to 0 without a binding.
     */
    private fun createSignatureData() {
        signatureData = PullGestureTracker(
            startY = binding?.signaturePad?.bottom ?: 0,
            threshold = binding?.signatureLine?.y ?: 0f
        )
    }

    private fun resetCaptionMargin() {
        try {
            Handler().postDelayed(
                {
                    if (!isAdded) return@postDelayed

                    // Animates the change of the label's bottom margin to 0 within its parent.
                    TransitionManager.beginDelayedTransition(binding?.textViewSignatureLabel?.parent as ViewGroup)
                    val layoutParams =
                        binding?.textViewSignatureLabel?.layoutParams as FrameLayout.LayoutParams
                    layoutParams.bottomMargin = 0
                    binding?.textViewSignatureLabel?.layoutParams = layoutParams
                },
                100
            )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun updateHintVisibility() {
        binding?.textViewSignatureSkip?.visibility =
            if (isFromSettings) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFromSettings) {
            setHasOptionsMenu(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up from the action bar pops without setting any result.
        if (item.itemId == android.R.id.home) {
            navigator().pop()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateHintVisibility()
        setupActionBar()
        try {
            Handler().postDelayed(
                {
                    // Listeners are bound before createSignatureData in the same runnable, and no
                    // touch can be handled between those calls, so signatureData exists by the
                    // first event.
                    if (isAdded) {
                        bindClickListeners()
                        bindTouchListeners()
                        resetCaptionMargin()
                        createSignatureData()
                        setupBottomSheet()
                    }
                },
                500
            )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    inner class SheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        /**
         * Lazy because requireContext only works once the fragment is attached; the first read
         * happens in onSlide.
         */
        private val startColor: Int by lazy {
            ContextCompat.getColor(requireContext(), R.color.white)
        }

        private val endColor: Int by lazy {
            val foregroundColor = ContextCompat.getColor(requireContext(), R.color.white)
            val backgroundColor = ContextCompat.getColor(requireContext(), R.color.black)

            // White blended toward black at 0.7 gives 255 × 0.3 = 76.5, truncated to 76 per
            // channel, a dark grey.
            blendColors(foregroundColor, backgroundColor, 0.7f)
        }

        // Linear interpolation between two colors per RGB channel
        private val blendColors: (Int, Int, Float) -> Int = { from, to, ratio ->
            val inverseRatio = 1.0f - ratio
            Color.rgb(
                (Color.red(to) * ratio + Color.red(from) * inverseRatio).toInt(),
                (Color.green(to) * ratio + Color.green(from) * inverseRatio).toInt(),
                (Color.blue(to) * ratio + Color.blue(from) * inverseRatio).toInt()
            )
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            val shadow = binding?.bottomSheetPreviewShadow

            when (newState) {
                // The shadow becomes visible while settling, fully opaque when expanded and gone
                // when hidden; other states leave it unchanged.
                BottomSheetBehavior.STATE_SETTLING -> shadow?.visibility = View.VISIBLE
                BottomSheetBehavior.STATE_EXPANDED -> shadow?.alpha = 1.0f
                BottomSheetBehavior.STATE_HIDDEN -> shadow?.visibility = View.GONE
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Alpha follows slideOffset clamped into 0..1, so a negative offset leaves the shadow
            // transparent.
            binding?.bottomSheetPreviewShadow?.alpha = Math.min(
                1.0f,
                Math.max(0f, slideOffset)
            )

            val activity = activity as? BaseBindingActivity<*>
            if (activity != null) {
                // The status bar colour moves from white toward the grey endColor as the sheet
                // rises, and the last flag flips to false once the offset passes 0.5.
                StatusBarStyler.applyStatusBar(
                    activity,
                    null,
                    blendColors(startColor, endColor, Math.max(0f, slideOffset)),
                    slideOffset <= 0.5f
                )
            }
        }
    }
}
