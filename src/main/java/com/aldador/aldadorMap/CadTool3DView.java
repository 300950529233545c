/*
 * A GL surface whose renderer records the surface size and sets the viewport to it. Each frame
 * only clears the colour buffer.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The 3D (GL) drawing surface of the CAD tool, drawn on request; width / height are its size. */
public class CadTool3DView extends GLSurfaceView {
	/**
	 * Static, so every instance shares the last size set; the fields are written on the GL thread.
	 */
	public static int width, height;
	CadToolActivity owner;

	public CadTool3DView(Context ctx) {
		this(ctx, null);
	}

	public CadTool3DView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int w, int h) {
				width = w;
				height = h;
				GLES20.glViewport(0, 0, w, h);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
		});
		// Frames are drawn only when the surface changes or a render is requested, not in a loop.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setContext(CadToolActivity owner) {
		this.owner = owner;
	}
}
