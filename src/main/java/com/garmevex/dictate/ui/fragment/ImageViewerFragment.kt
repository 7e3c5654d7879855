/*
 * Shows one task attachment image full-screen, with a close button that fades out by itself.
 * onViewCreated wires the listeners first, then loadArguments takes the attachment from the saved
 * state or the fragment arguments and decodes its file on an IO coroutine. The result goes back to
 * the main thread, where the bitmap is set on the image view or the navigator is reset.
 * toHideButton schedules the button's fade and setButtonHidden runs it, and the two share the
 * animating flag so only one fade runs at a time. onDestroy cancels the load job.
 */
package com.garmevex.dictate.ui.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import io.tpro.views.addListener
import base.BaseBindingFragment
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import app.ui.binding.ImageViewerBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.getFilesDirPath
import java.io.File

/**
 * Fragment for displaying an image attachment in full-screen mode with zoom and pan capabilities.
 */
class ImageViewerFragment : BaseBindingFragment<ImageViewerBinding>() {

    /**
     * Kept so onSaveInstanceState can write it back; cleared in onDestroy.
     */
    private var attachment: TaskAttachment? = null
    /**
     * True while a close-button fade is running; setButtonHidden drops any call made while it is
     * set.
     */
    private var animating = false
    /**
     * The coroutine runs in its own scope, not one bound to this fragment, so this handle is what
     * lets onDestroy and a repeat load cancel it.
     */
    private var loadJob: Job? = null

    private val bindingFactory: (LayoutInflater, ViewGroup?, Boolean) -> ImageViewerBinding =
        { inflater, group, _ -> ImageViewerBinding.inflate(inflater, group, false) }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ImageViewerBinding = bindingFactory

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        loadArguments(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the key that loadArguments reads, so on recreation the saved bundle is
        // used instead of the original arguments.
        outState.putParcelable("TaskAttachment", attachment)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        loadJob = null
        attachment = null
    }

    private fun loadArguments(savedInstanceState: Bundle?) {
        // Saved state wins when present; on a first start savedInstanceState is null and the
        // fragment arguments are used.
        val arguments = savedInstanceState ?: this@ImageViewerFragment.arguments
        val context = context ?: return
        val attachment = arguments?.getParcelable<TaskAttachment>("TaskAttachment") ?: return
        this.attachment = attachment
        // Removes the TaskAttachment.TAG entry from whichever bundle was chosen above.
        arguments.remove(TaskAttachment.TAG)
        // Resolved on the main thread before launching, while the context is known to be non-null.
        val filesDir = File(context.getFilesDirPath())
        // Any earlier load is cancelled so only the latest one can deliver a bitmap.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            // The file is looked up as fileName, a dot, then format, inside the app files
            // directory.
            val file = File(filesDir, attachment.fileName + "." + attachment.format)
            if (file.exists()) {
                val bitmap = BitmapFactory.decodeFile(file.path)
                withContext(Dispatchers.Main) {
                    // The fragment may have been removed while decoding; this check keeps the
                    // navigator and binding from being touched after that.
                    if (this@ImageViewerFragment.isAdded) {
                        // A missing file and a file that fails to decode both end in
                        // navigator().resetState().
                        if (bitmap == null) {
                            navigator().resetState()
                        } else {
                            binding?.imageView?.setImageBitmap(bitmap)
                            // After a successful load the close button starts fading out 2.5
                            // seconds later.
                            toHideButton(2500)
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (this@ImageViewerFragment.isAdded) {
                        navigator().resetState()
                    }
                }
            }
        }
    }

    private fun toHideButton(delayMillis: Long) {
        // A failure to schedule the hiding is only reported to the logger.
        try {
            // The no-argument Handler binds to the calling thread's looper; both callers run on
            // the main thread.
            Handler().postDelayed({
                // The delayed hide can fire after the fragment is removed, so it does nothing
                // then.
                if (isAdded) {
                    setButtonHidden(true)
                }
            }, delayMillis)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun bindListeners() {
        binding?.closeButton?.setOnClickListener { onButtonClick(it) }
        binding?.imageView?.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            // A single tap fades the button in over 250 ms and schedules it to hide again after 5
            // seconds; for example, a tap at 0 s leaves it visible by 0.25 s and fading out from 5
            // s to 5.5 s.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                setButtonHidden(false)
                toHideButton(5000)
                return true
            }

            // Double taps are returned unconsumed.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return false
            }
        })
    }

    private fun setButtonHidden(hidden: Boolean) {
        if (animating) {
            return
        }
        animating = true
        // The button is disabled as soon as hiding starts, so a faded-out button cannot be tapped.
        binding?.closeButton?.isEnabled = !hidden
        // Fading out takes 500 ms and fading in 250 ms; animating is cleared only when the
        // animation ends.
        binding?.closeButton?.animate()
            ?.alpha(if (hidden) 0f else 1f)
            ?.setDuration(if (hidden) 500L else 250L)
            ?.addListener(
                onEnd = { animating = false }
            )?.start()
    }

    private fun onButtonClick(view: android.view.View) {
        // The button stays disabled until setButtonHidden(false) enables it again, so repeated
        // taps leave once.
        view.isEnabled = false
        navigator().resetState()
    }
}
