package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/** The point / page navigation bar of a screen (first, previous, centre, edit, next, last). */
public class NavBar extends ToolBarViews {
	public Button centerButton, prevButton, nextButton;

	public NavBar(Activity act) {
		super(act);
		centerButton = middleButton;
		prevButton = secondButton;
		nextButton = fourthButton;
		// edit is the fourth, as named above (the second is the jump button)
		editButton = fourthButton;
	}

	public void attach(View.OnClickListener l, boolean show) {
		setListener(l);
		ViewUtil.setVisible(layout, show);
	}
}
