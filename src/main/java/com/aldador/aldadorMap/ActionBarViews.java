package com.aldador.aldadorMap;

import android.app.Activity;
import android.widget.Button;

/** The five-slot tool bar of a screen (see ToolBarViews), with the attachment buttons' names. */
public class ActionBarViews extends ToolBarViews {
	public Button albumButton, cameraButton, fileButton, markButton;

	public ActionBarViews(Activity act) {
		super(act);
		albumButton = firstButton;
		cameraButton = secondButton;
		fileButton = thirdButton;
		markButton = fourthButton;
		// the fifth is the export button here, so inverting the selection takes the first
		invertButton = firstButton;
	}
}
