package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/** The bottom bar of the folder screens: new folder, search and an extra button; see BottomBarViews. */
public class LoadingViewHolder extends BottomBarViews {
	public Button newButton, searchButton, extraButton;
	public View bottomLayout;

	public LoadingViewHolder(Activity act) {
		super(act);
		newButton = leftButton;
		searchButton = middleButton;
		extraButton = rightButton;
		bottomLayout = layout;
	}
}
