package com.aldador.aldadorLib;

/**
 * Callback with the path and the folder chosen.
 */
public interface PathCallback {
	void onPath(String path, String dir);
}
