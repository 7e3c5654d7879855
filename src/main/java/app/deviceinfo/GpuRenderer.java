/*
 * Renders for the temporary GL surface. As soon as the surface exists, it reads the GPU strings on
 * the GL thread, then removes its view and passes the strings to the callback on the UI thread.
 * The drawing callbacks do nothing.
 */
package app.deviceinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GpuRenderer implements GLSurfaceView.Renderer {

    private Activity activity;
    private GLSurfaceView glView;
    private DeviceDataTask.PropertyCallback callback;

    protected GpuRenderer(final Activity activity, final GLSurfaceView glView, final DeviceDataTask.PropertyCallback callback) {
        super();
        this.activity = activity;
        this.glView = glView;
        this.callback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Built here, on the render thread, because glGetString needs the context that is current
        // only on this thread.
        final GpuInfo gpuInfo = new GpuInfo(gl);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clean up the empty view from the content (or it will be a leak)
                ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
                // Views can only be changed on the UI thread, so the removal runs inside the
                // posted task.
                decorView.removeView(glView);

                // The callback therefore runs on the UI thread, where DeviceDataTask stores the
                // data and sets gpuDone.
                callback.onSuccess(gpuInfo);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Nothing to do here
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing to do here
    }
}
