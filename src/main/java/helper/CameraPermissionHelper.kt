package helper

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The camera permission of a screen that shows the camera: whether it is held, asking for it,
 * and reading the answer.
 */
class CameraPermissionHelper(private val fragment: Fragment) {

    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

    @Suppress("DEPRECATION")
    fun requestPermission() = fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)

    /** True when this is the answer to [requestPermission] and the camera was granted. */
    fun onResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean =
        requestCode == REQUEST_CODE &&
            permissions.indexOf(Manifest.permission.CAMERA).let { it >= 0 && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED }

    companion object {
        private const val REQUEST_CODE = 7301
    }
}
