package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The title bar of a screen: back button (btn_titleLeft), title (textView_tTitle) and right
 * button (btn_titleRight). The screens call these views by several names; all name the same view.
 */
public class TitleBar {
	public Button leftButton, backButton, btnBack, btnLeft, back, backText, backView;
	public Button rightButton, btnRight, right, rightView, okButton, btnOk, ok, confirmButton, doneButton, closeButton, menu;
	public TextView titleText, titleView, title, titleLabel, tvTitle;

	public TitleBar(Activity act) {
		leftButton = backButton = btnBack = btnLeft = back = backText = backView = (Button) act.findViewById(R.id.btn_titleLeft);
		rightButton = btnRight = right = rightView = okButton = btnOk = ok = confirmButton = doneButton = closeButton = menu = (Button) act.findViewById(R.id.btn_titleRight);
		titleText = titleView = title = titleLabel = tvTitle = (TextView) act.findViewById(R.id.textView_tTitle);
	}

	/** Sends the clicks of the back and right buttons to the listener; the right button shows if asked (a screen may show it later). */
	public void setClickListener(View.OnClickListener l, boolean showRight) {
		if (leftButton != null) leftButton.setOnClickListener(l);
		if (rightButton != null) {
			rightButton.setOnClickListener(l);
			rightButton.setVisibility(showRight ? View.VISIBLE : View.GONE);
		}
	}
	public void setListener(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void setOnClickListener(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void setOnClick(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void bind(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void bindButtons(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void bindClick(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void bindClickListener(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void bindListener(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void bindListeners(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void init(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void setup(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
	public void attach(View.OnClickListener l, boolean showRight) { setClickListener(l, showRight); }
}
