/*
 * Reads the OpenGL vendor and renderer strings once, at construction, and returns them as JSON.
 * The GL10 must have a current context on the calling thread, which is the case inside
 * GpuRenderer.onSurfaceCreated, where it is built.
 */
package app.deviceinfo;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

class GpuInfo implements PropertiesProvider {

    private final String vendor;
    private final String renderer;

    public GpuInfo(GL10 gl) {
        this.vendor = gl.glGetString(GL10.GL_VENDOR);

        this.renderer = gl.glGetString(GL10.GL_RENDERER);
    }

    public JSONObject getProperties() throws JSONException {

        JSONObject info = new JSONObject();
        info.put("vendor", vendor);
        info.put("renderer", renderer);
        return info;
    }
}
