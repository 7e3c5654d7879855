/*
 * Shows a back-camera preview in a bottom dialog, runs each preview frame through the Firebase ML
 * barcode detector, and hands back the display value of a lone detected barcode as a navigation
 * result. onStart starts the camera if permission is held and otherwise asks for it; the
 * permission callback then starts it. Frames pass to processFrame, which lets only one detection
 * run at a time through frameBusy. An empty result, a failure or several barcodes start a
 * one-second cooldown that clears frameBusy again. A single barcode is returned and leaves
 * frameBusy set, so no further frames are processed.
 */
package com.garmevex.dictate.ui.dialog

import android.graphics.ImageFormat
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import app.ui.binding.DialogCameraReaderBinding
import permission.CameraPermissionHelper
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.*

class CameraReaderDialog : BaseBottomDialog<DialogCameraReaderBinding>() {

    private var fromSubjectList: Boolean = false

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogCameraReaderBinding =
        { inflater, group, _ -> DialogCameraReaderBinding.inflate(inflater, group, false) }

    override fun isTranslucent() = false

    override fun hideCard(delay: Long) {
        dismiss()
    }

    private var torchOn = false

    @Volatile
    private var frameBusy = false

    private var barcodeCooldown = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Saved state is read first, and the fragment arguments override it whenever arguments
        // exist, with false as the default.
        fromSubjectList = savedInstanceState?.getBoolean("fromSubjectList", false) ?: false
        arguments?.let { fromSubjectList = it.getBoolean("fromSubjectList") }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // The camera is started only when the helper's onResult returns true; the host is told to
        // skip its resume handling only when it is a HomeActivity.
        if (permissionHelper.onResult(requestCode, permissions, grantResults)) {
            (activity as? HomeActivity)?.setSkipResume(true)
            startCamera()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("fromSubjectList", fromSubjectList)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the dialog restarts the preview or asks for
        // permission again.
        if (permissionHelper.hasPermission()) startCamera() else permissionHelper.requestPermission()
    }

    private val permissionHelper: CameraPermissionHelper by lazy {
        CameraPermissionHelper(this)
    }

    // Preview resolutions are tried in the listed order: 1280x720 wide, 1920x1080 wide, highest
    // wide, highest standard, then lowest standard. Every preview frame goes to processFrame.
    private val cameraSelectors: CameraLensSelection = CameraLensSelection(
        lensSelector = back(),
        configuration = CameraConfiguration(
            flashMode = autoFlash(),
            focusMode = firstAvailable(continuousFocusPicture(), autoFocus()),
            frameProcessor = { frame -> processFrame(frame) },
            previewFpsRange = highestFps(),
            previewResolution = firstAvailable(
                wideRatio { Resolution(1280, 720) },
                wideRatio { Resolution(1920, 1080) },
                wideRatio(highestResolution()),
                standardRatio(highestResolution()),
                standardRatio(lowestResolution()),
            ),
        ),
    )

    // Built on first access from the current binding; if the binding is null at that moment the
    // lazy value stays null for the rest of the dialog's life.
    private val fotoapparat: Fotoapparat? by lazy {
        binding?.let { b ->
            Fotoapparat(
                context = requireContext(),
                view = b.cameraView,
                lensPosition = cameraSelectors.lensSelector,
                cameraConfiguration = cameraSelectors.configuration,
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops only under the same permission check used before starting, which matches the only
        // paths that start the camera.
        if (permissionHelper.hasPermission()) fotoapparat?.stop()
    }

    private fun setupButtons() {
        binding?.closeButton?.setOnClickListener {
            viewModel.close()
        }
        binding?.flashlightButton?.setOnClickListener {
            fotoapparat?.let {
                // The icon and torchOn change before the configuration update. Torch mode falls
                // back to off when the device offers no torch.
                val newFlash = if (!torchOn) {
                    binding?.flashlightButton?.setImageResource(R.drawable.ic_baseline_flash_on_24px)
                    torchOn = true
                    firstAvailable(torch(), off())
                } else {
                    binding?.flashlightButton?.setImageResource(R.drawable.ic_baseline_flash_off_24px)
                    torchOn = false
                    off()
                }
                it.updateConfiguration(
                    UpdateConfiguration(flashMode = newFlash),
                )
            }
        }
    }

    private fun startCamera() {
        fotoapparat?.start()
        // setOnClickListener replaces earlier listeners, so calling this on every start does not
        // stack handlers.
        setupButtons()
        binding?.cameraView?.visibility = View.VISIBLE
    }

    private fun processFrame(frame: Frame) {
        // Drops frames while a detection is pending or a cooldown runs. Volatile keeps the flag
        // visible between the frame callback and the Handler that clears it.
        if (frameBusy) return
        frameBusy = true

        val rotation = when (frame.rotation) {
            0 -> FirebaseVisionImageMetadata.ROTATION_0
            90 -> FirebaseVisionImageMetadata.ROTATION_90
            180 -> FirebaseVisionImageMetadata.ROTATION_180
            270 -> FirebaseVisionImageMetadata.ROTATION_270
            else -> throw IllegalArgumentException()
        }

        val metadata = FirebaseVisionImageMetadata.Builder()
            .setWidth(frame.size.width)
            .setHeight(frame.size.height)
            .setFormat(ImageFormat.NV21)
            .setRotation(rotation)
            .build()

        val image = FirebaseVisionImage.fromByteArray(frame.image, metadata)

        // Detection is asynchronous. Each outcome either returns a result or starts a cooldown,
        // and that is the only way frameBusy is cleared.
        FirebaseVision.getInstance()
            .visionBarcodeDetector
            .detectInImage(image)
            .addOnSuccessListener { barcodes ->
                if (barcodes.isEmpty()) {
                    startCooldown()
                } else {
                    handleBarcodes(barcodes)
                }
            }
            .addOnFailureListener {
                it.printStackTrace()
                startCooldown()
            }
    }

    private fun handleBarcodes(barcodes: List<FirebaseVisionBarcode>) {
        if (barcodes.isEmpty()) {
            showNoBarcodeSnackbar()
            binding?.cameraViewResult?.apply {
                visibility = View.GONE
                setImageBitmap(null)
            }
            binding?.cameraView?.visibility = View.VISIBLE
            if (permissionHelper.hasPermission()) fotoapparat?.start() else permissionHelper.requestPermission()
            return
        }

        // Several barcodes in one frame give no single answer, so the preview stays on and
        // scanning resumes after the cooldown.
        if (barcodes.size > 1) {
            binding?.cameraViewResult?.apply {
                visibility = View.GONE
                setImageBitmap(null)
            }
            binding?.cameraView?.visibility = View.VISIBLE
            if (permissionHelper.hasPermission()) fotoapparat?.start() else permissionHelper.requestPermission()
            startCooldown()
            return
        }

        // Turns the torch off before the result is returned; the button icon is left unchanged.
        if (torchOn) {
            torchOn = false
            fotoapparat?.updateConfiguration(UpdateConfiguration(flashMode = off()))
        }

        val barcode = barcodes[0]

        // The result is keyed by CLASS_NAME, and frameBusy stays true, so later frames are
        // ignored.
        setNavigationResult(CLASS_NAME, barcode.displayValue)
    }

    private fun showNoBarcodeSnackbar() {
        val v = binding?.containerLayout
        if (v != null) {
            com.google.android.material.snackbar.Snackbar.make(v, R.string.no_bar_code_qr_detected, com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun startCooldown() {
        // Prevents several pending resets from stacking. Example: a failure at 0 ms clears both
        // flags at about 1000 ms, and any calls made before then are ignored.
        if (barcodeCooldown) return
        barcodeCooldown = true
        try {
            // Handler() binds to the calling thread's Looper and throws on a thread without one;
            // that exception is caught and logged.
            Handler().postDelayed({
                barcodeCooldown = false
                frameBusy = false
            }, 1000) // 1 second cooldown
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    companion object {
        /**
         * The fully qualified class name serves as the navigation result key.
         */
        val CLASS_NAME: String = CameraReaderDialog::class.java.name
    }
}
