package com.aldador.aldadorMap;

/** Saves the screen's edits, and optionally tells the map. */
public interface SaveCallback {
	void saveAndNotify(boolean save, boolean notify);
}
