package com.aldador.aldadorMap;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The 3D map surface, drawn on request. It keeps the view the map was last asked to show (centre,
 * level, 3D eye); the engine gives Java no call to draw it.
 */
public class oGlSurfaceView extends GLSurfaceView {
	public double centerX, centerY;
	public int level;
	public VcMapObj3DViewDouble view3d;

	public oGlSurfaceView(Context ctx) {
		this(ctx, null);
	}

	public oGlSurfaceView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int w, int h) {
				GLES20.glViewport(0, 0, w, h);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
		});
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** Moves to the map point (x, y) at the level. */
	public void moveTo(double x, double y, int level, boolean realLl, boolean animate) {
		centerX = x;
		centerY = y;
		this.level = level;
		requestRender();
	}

	/** Shows the 3D view. */
	public void show3dView(VcMapObj3DViewDouble view, int animate, boolean b) {
		view3d = view;
		requestRender();
	}

	public void refresh(int what, boolean now) {
		requestRender();
	}
}
