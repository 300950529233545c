package com.aldador.aldadorLib;

/**
 * Callback with the chosen minimum and maximum show levels.
 */
public interface ShowLevelCallback {
	void onSelected(Integer showLevel, Integer showLevelMax);
}
