/*
 * Implementers receive new layout bounds and report whether this is the first show.
 */
package com.aldador.aldadorMap;

interface LinearSizeChgListener {
	void linearSizeChgCallback(int left, int top, int right, int bottom);
	boolean isLinearFirstShow();
}
