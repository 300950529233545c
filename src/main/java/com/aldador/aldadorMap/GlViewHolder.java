package com.aldador.aldadorMap;

/** The 3D map surface of the open map screen, or null. */
public class GlViewHolder {
	public static oGlSurfaceView getGlView() {
		aldadorMapActivity m = AppContext.mainActivity;
		return m == null ? null : m.glSurfaceView;
	}
}
