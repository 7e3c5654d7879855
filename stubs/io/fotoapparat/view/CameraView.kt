// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// the view that shows the camera preview, on a SurfaceView.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SurfaceHolder.Callback {

    private val surface = SurfaceView(context)
    private var waiting: ((SurfaceHolder) -> Unit)? = null

    init {
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surface.holder.addCallback(this)
    }

    /** Runs block with the preview surface now if it exists, else once it is created. */
    internal fun onSurface(block: (SurfaceHolder) -> Unit) {
        val holder = surface.holder
        if (holder.surface?.isValid == true) block(holder) else waiting = block
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        waiting?.let { waiting = null; it(holder) }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
}
