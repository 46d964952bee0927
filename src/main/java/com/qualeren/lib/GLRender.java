package com.qualeren.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws an ORZCanvas on the GL thread: a 2D projection in pixels with the origin top left, onLoad
 * once the surface is made and drawCanvas each frame.
 */
public class GLRender implements GLSurfaceView.Renderer {
	ORZCanvas canvas;

	public GLRender(ORZCanvas canvas) {
		this.canvas = canvas;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		canvas.onLoad(gl);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, w, h, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		canvas.drawCanvas(gl);
	}
}
