package app.deviceinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

class GpuProbe {

    /**
     * Posts to the UI thread because views can only be added there. The result arrives later
     * through GpuRenderer.
     */
    public void probeGpu(Activity activity, final DeviceDataTask.PropertyCallback callback) {

        final Activity finalActivity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Add the surface view
                GLSurfaceView glView = new GLSurfaceView(finalActivity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Make the surface view 1-pixel width/height so it's "kinda" invisible
                layoutParams.width = 1;
                layoutParams.height = 1;
                glView.setLayoutParams(layoutParams);
                // Set top order so the GPU renderer is not visible.
                glView.setZOrderOnTop(true);
                glView.setRenderer(new GpuRenderer(finalActivity, glView, callback));

                // Add the empty view to the root content so we can later remove it
                ViewGroup decorView = (ViewGroup) finalActivity.findViewById(android.R.id.content);
                // A GL surface is only created once the view is attached, and only then does the
                // renderer run.
                decorView.addView(glView);
            }
        });
    }
}
