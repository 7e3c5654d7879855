/*
 * Shows a back-camera preview in a bottom dialog, lets the user toggle the torch, and saves a
 * captured photo as a JPEG whose file Uri is returned under TAG as a navigation result before the
 * dialog closes. The camera is built lazily from the inflated binding. onStart starts it and wires
 * the buttons when camera permission is held, and otherwise requests it;
 * onRequestPermissionsResult does the same start and wiring once permission is granted. onStop
 * stops the camera only while permission is held, matching the condition under which it was
 * started.
 */
package com.garmevex.dictate.ui.dialog

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garmevex.dictate.rules.helper.createTempAttachmentFolder
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.speech.write.R
import app.ui.binding.CameraPhotoDialogBinding
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.Flash
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.result.WhenDoneListener
import io.fotoapparat.selector.back
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import permission.CameraPermissionHelper
import app.util.getFilesDirPath
import java.io.File
import java.util.UUID

class CameraPhotoDialog : BaseBottomDialog<CameraPhotoDialogBinding>() {

    companion object {
        val TAG: String = CameraPhotoDialog::class.java.name
    }

    private var flashOn: Boolean = false

    private var ready: Boolean = false

    private val permissionHelper: CameraPermissionHelper by lazy { CameraPermissionHelper(this) }

    /**
     * Evaluates to null if binding is still null, and lazy caches that null too, so the first
     * access must come after the view is inflated or the camera is never created.
     */
    private val fotoapparat: Fotoapparat? by lazy {
        binding?.let { binding ->
            Fotoapparat(
                context = requireContext(),
                view = binding.cameraView,
                lensPosition = back(),
            )
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> CameraPhotoDialogBinding get() = DialogBindingFactory

    // Always inflates without attaching to the parent.
    private object DialogBindingFactory : (LayoutInflater, ViewGroup?, Boolean) -> CameraPhotoDialogBinding {
        override fun invoke(inflater: LayoutInflater, group: ViewGroup?, attachToParent: Boolean): CameraPhotoDialogBinding =
            CameraPhotoDialogBinding.inflate(inflater, group, false)
    }

    private fun bindButtons() {
        binding?.closeButton?.setOnClickListener(::onCloseClick)
        binding?.takePhotoButton?.setOnClickListener(::onShutterClick)
        binding?.flashlightButton?.setOnClickListener(::onFlashClick)
    }

    private fun onCloseClick(view: View) = viewModel.close()

    private fun onShutterClick(view: View) = takePhoto()

    private fun onFlashClick(view: View) {
        // Turning the flash on picks torch if the device supports it, falling back to off; turning
        // it off always picks off. Icon and flashOn change only when the camera exists.
        var config: Iterable<Flash>.() -> Flash?
        fotoapparat?.also { camera ->
            if (!flashOn) {
                binding?.flashlightButton?.setImageResource(R.drawable.ic_baseline_flash_on_24px)
                flashOn = true
                config = firstAvailable(torch(), off())
            } else {
                binding?.flashlightButton?.setImageResource(R.drawable.ic_baseline_flash_off_24px)
                flashOn = false
                config = off()
            }
            camera.updateConfiguration(UpdateConfiguration(config))
        }
    }

    private fun takePhoto() {
        // Each capture gets a random UUID name, so repeated shots in the same temp folder do not
        // overwrite each other.
        var dir: File = getFilesDirPath(requireContext()).let(::File).let(::createTempAttachmentFolder)
        var uuid = UUID.randomUUID().toString()
        var file = File(dir, "$uuid.jpg")

        // With no camera, nothing is saved, no result is set and the dialog stays open.
        var photoResult: PhotoResult? = fotoapparat?.takePicture()

        photoResult?.saveToFile(file)?.
            whenDone(object : WhenDoneListener<Unit> {
                // The result is set before close so the caller receives the saved file's Uri.
                override fun whenDone(result: Unit?) {
                    setNavigationResult(TAG, Uri.fromFile(file))
                    viewModel.close()
                }
            })
    }

    override fun isTranslucent() = ready

    override fun hideCard(duration: Long) = dismiss()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            (activity as? HomeActivity)?.setSkipResume(true)
            fotoapparat?.start()
            bindButtons()
        }
    }

    override fun onStart() {
        super.onStart()

        if (permissionHelper.hasPermission()) {
            fotoapparat?.start()
            bindButtons()
        } else {
            permissionHelper.requestPermission()
        }
    }

    override fun onStop() {
        super.onStop()

        // The camera was started only with permission, so stopping follows the same check.
        if (permissionHelper.hasPermission()) {
            fotoapparat?.stop()
        }
    }
}
