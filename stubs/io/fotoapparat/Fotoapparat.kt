// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves: runs
// a camera through android.hardware.Camera. start() opens the camera whose lens the selector picks,
// sets the flash, focus, preview size and frame rate the configuration picks among what the camera
// offers, shows the preview in the CameraView and hands each preview frame to the frame processor;
// stop() releases it. With no camera (or none that fits) nothing is opened.
package io.fotoapparat

import android.content.Context
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView

@Suppress("DEPRECATION")
class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    private val lensPosition: Iterable<LensPosition>.() -> LensPosition? = back(),
    private val cameraConfiguration: CameraConfiguration = CameraConfiguration(),
) {
    private var camera: Camera? = null
    private var flashMode = cameraConfiguration.flashMode

    fun start() {
        if (camera != null) return
        val byLens = (0 until Camera.getNumberOfCameras()).groupBy { lensOf(it) }
        val lens = byLens.keys.lensPosition()
        val id = byLens[lens]?.first()
        if (id == null) {
            Log.w(TAG, "no camera for the lens selector among ${byLens.keys}")
            return
        }
        val opened = try {
            Camera.open(id)
        } catch (e: RuntimeException) {
            Log.e(TAG, "cannot open camera $id", e)
            return
        } ?: return
        camera = opened
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }
        val front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        val rotation = if (front) (info.orientation + screenDegrees()) % 360
        else (info.orientation - screenDegrees() + 360) % 360
        // The preview of a front camera is mirrored, so it turns the other way.
        opened.setDisplayOrientation(if (front) (360 - rotation) % 360 else rotation)
        configure(opened)
        val size = opened.parameters.previewSize?.let { Resolution(it.width, it.height) }
        cameraConfiguration.frameProcessor?.let { process ->
            if (size != null) opened.setPreviewCallback { data, _ -> if (data != null) process(Frame(size, data, rotation)) }
        }
        view.onSurface { holder ->
            if (camera === opened) {
                opened.setPreviewDisplay(holder)
                opened.startPreview()
            }
        }
    }

    fun stop() {
        val c = camera ?: return
        camera = null
        c.setPreviewCallback(null)
        c.stopPreview()
        c.release()
    }

    fun updateConfiguration(update: UpdateConfiguration) {
        update.flashMode?.let { flashMode = it }
        camera?.let { configure(it) }
    }

    /** Takes a picture with the running camera; its result is empty (null) without one. */
    fun takePicture(): PhotoResult {
        val jpeg = PendingResult<ByteArray>()
        val c = camera
        if (c == null) {
            jpeg.complete(null)
        } else {
            try {
                c.takePicture(null, null) { data, cam ->
                    jpeg.complete(data)
                    if (camera === cam) cam.startPreview()
                }
            } catch (e: RuntimeException) {
                Log.e(TAG, "takePicture failed", e)
                jpeg.complete(null)
            }
        }
        return PhotoResult(jpeg)
    }

    private fun configure(c: Camera) {
        val p = c.parameters
        val flashes = mapOf(Flash.Off to Camera.Parameters.FLASH_MODE_OFF, Flash.Auto to Camera.Parameters.FLASH_MODE_AUTO,
            Flash.Torch to Camera.Parameters.FLASH_MODE_TORCH)
        val focuses = mapOf(FocusMode.ContinuousFocusPicture to Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            FocusMode.Auto to Camera.Parameters.FOCUS_MODE_AUTO)
        p.supportedFlashModes.orEmpty().let { s -> flashes.filterValues { it in s }.keys.flashMode() }
            ?.let { p.flashMode = flashes[it] }
        p.supportedFocusModes.orEmpty().let { s -> focuses.filterValues { it in s }.keys.(cameraConfiguration.focusMode)() }
            ?.let { p.focusMode = focuses[it] }
        p.supportedPreviewSizes.orEmpty().map { Resolution(it.width, it.height) }
            .(cameraConfiguration.previewResolution)()?.let { p.setPreviewSize(it.width, it.height) }
        p.supportedPreviewFpsRange.orEmpty().map { FpsRange(it[0], it[1]) }
            .(cameraConfiguration.previewFpsRange)()?.let { p.setPreviewFpsRange(it.min, it.max) }
        try {
            c.parameters = p
        } catch (e: RuntimeException) {
            Log.e(TAG, "camera refused the configuration", e)
        }
    }

    private fun lensOf(id: Int): LensPosition {
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }
        return when (info.facing) {
            Camera.CameraInfo.CAMERA_FACING_BACK -> LensPosition.Back
            Camera.CameraInfo.CAMERA_FACING_FRONT -> LensPosition.Front
            else -> LensPosition.External
        }
    }

    private fun screenDegrees(): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        return when (wm?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    private companion object {
        const val TAG = "Fotoapparat"
    }
}
