// Stand-in for the camera library's GL renderer: it keeps the newest YUV frame and asks for a
// render, and draws a plain black surface.
package object.p2pipcam.nativecaller;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {
    private final GLSurfaceView surfaceView;
    private byte[] frame;

    public MyRender(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public synchronized void writeSample(byte[] yuv, int width, int height) {
        frame = yuv;
        surfaceView.requestRender();
    }

    public synchronized void destroyShaders() {
        frame = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
