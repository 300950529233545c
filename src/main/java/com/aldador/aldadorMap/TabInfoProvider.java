package com.aldador.aldadorMap;

import android.content.Intent;

/** A page of AboutTabActivity: its title and title-button texts, and what its title buttons and results do. */
public interface TabInfoProvider {
	OvTabInfo getOvTabInfo();
	/** Closes the page (force: the whole screen). */
	default void onClose(boolean force) {
	}
	/** The right title button closes the screen; the left one leaves the page. */
	default void onTitleButtonClick(boolean left) {
		onClose(!left);
	}
	default void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
