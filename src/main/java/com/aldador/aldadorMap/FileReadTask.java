package com.aldador.aldadorMap;

/** Decodes a backup file off the UI thread for MapSignBakActivity, then marks its parse done (parseState 2). */
public class FileReadTask extends Thread {
	final MapSignBakActivity activity;
	final String path;

	public FileReadTask(MapSignBakActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		activity.lastError = activity.checkFile(path);
		activity.parseState = 2;
	}
}
