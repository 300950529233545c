/*
 * Native OpenGL hooks for setup, resizing, rendering and a test.
 */
package com.aldador.aldadorMap;

public class JNIOpenGL {
	public static native void init();

	public static native void resize(int width, int height);

	public static native void render();
	
	public static native void glTest();
}
