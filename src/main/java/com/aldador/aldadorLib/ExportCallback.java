package com.aldador.aldadorLib;

/**
 * Callback with the folder and the file name chosen for an export.
 */
public interface ExportCallback {
	void onExport(String path, String name);
}
