package permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Checks and asks for the camera permission on behalf of a camera dialog.
 */
class CameraPermissionHelper(private val fragment: Fragment) {

    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

    fun requestPermission() {
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
    }

    /**
     * True when the answer is to this helper's request and the camera was granted.
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean =
        requestCode == REQUEST_CODE &&
                permissions.indexOf(Manifest.permission.CAMERA).let { it >= 0 && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED }

    fun onResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean =
        handlePermissionResult(requestCode, permissions, grantResults)

    companion object {
        const val REQUEST_CODE = 7301
    }
}
