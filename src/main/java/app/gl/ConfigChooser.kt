/*
 * Supplies the EGL framebuffer config for a GLSurfaceView, asking for ES 2 rendering, 8-bit RGB
 * channels and a 16-bit depth buffer. chooseConfig calls isEmulator with a Context from
 * contextProvider. The emulator check matches Build.PRODUCT against five fixed names, or finds a
 * null ANDROID_ID. Emulators get the plain attribute list, while other devices also request
 * two-sample multisampling, and in both cases only the first matching config is taken.
 */
package app.gl

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Build
import android.provider.Settings
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

/**
 * contextProvider is invoked on each chooseConfig call, so it must yield a usable Context whenever
 * the surface sets up EGL.
 */
class ConfigChooser(private val contextProvider: (() -> Context)) : GLSurfaceView.EGLConfigChooser {
    @SuppressLint("HardwareIds")
    fun isEmulator(context: Context): Boolean {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return Build.PRODUCT == "sdk" ||
                Build.PRODUCT == "google_sdk" ||
                Build.PRODUCT == "sdk_gphone_x86" ||
                Build.PRODUCT == "sdk_gphone_x86_64" ||
                Build.PRODUCT == "sdk_gphone_x86_arm" ||
                androidId == null
    }
    override fun chooseConfig(egl: EGL10?, display: EGLDisplay): EGLConfig? {
        return if (isEmulator(contextProvider())) {
            // The value 4 for EGL_RENDERABLE_TYPE is the ES 2 bit, which EGL10 has no named
            // constant for; the list is key/value pairs closed by EGL_NONE.
            val attrList = intArrayOf(
                // Default frame buffer level
                EGL10.EGL_LEVEL, 0,

                // Need OpenGL ES 2
                EGL10.EGL_RENDERABLE_TYPE, 4,

                // RGB color buffer
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,

                // Request 8 bits per color channel
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,

                // Request a 16-bit depth buffer
                EGL10.EGL_DEPTH_SIZE, 16,

                // End of list
                EGL10.EGL_NONE
            )
            val numConfigs = IntArray(1)
            val configs = arrayOfNulls<EGLConfig>(1)

            // With a null egl the call is skipped, numConfigs stays 0 and null is returned.
            egl?.eglChooseConfig(display, attrList, configs, 1, numConfigs)
            if (numConfigs[0] != 0) {
                configs[0]
            } else {
                null
            }
        } else {
            // If the device has no config with these sample buffers, numConfigs is 0 and this
            // branch returns null.
            val attrList = intArrayOf(
                // Default frame buffer level
                EGL10.EGL_LEVEL, 0,

                // Need OpenGL ES 2
                EGL10.EGL_RENDERABLE_TYPE, 4,

                // RGB color buffer
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,

                // Request 8 bits per color channel
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,

                // Request a 16-bit depth buffer
                EGL10.EGL_DEPTH_SIZE, 16,

                // Request MSAA
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 2,

                // End of list
                EGL10.EGL_NONE
            )
            val numConfigs = IntArray(1)
            val configs = arrayOfNulls<EGLConfig>(1)

            egl?.eglChooseConfig(display, attrList, configs, 1, numConfigs)
            if (numConfigs[0] != 0) {
                configs[0]
            } else {
                null
            }
        }
    }
}
