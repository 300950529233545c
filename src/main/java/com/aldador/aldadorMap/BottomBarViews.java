package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * The three-button bar at the bottom of a screen (btn_toolLeft, btn_toolMiddle, btn_toolRight).
 * The screens call the buttons by several names; all name the same three views.
 */
public class BottomBarViews extends ToolBarViews {
	public Button leftButton, btnMiddle, midButton, centerButton, button1, button2, rightButton;
	public Button prevButton, nextButton, actionButton;
	public View barLayout;

	public BottomBarViews(Activity act) {
		super(act);
		Button l = button(R.id.btn_toolLeft);
		Button m = button(R.id.btn_toolMiddle);
		Button r = button(R.id.btn_toolRight);
		leftButton = btnLeft = btnFirst = firstButton = button1 = prevButton = addButton = l;
		middleButton = btnMiddle = midButton = centerButton = btnSecond = secondButton = button2 = jumpButton = deleteButton = m;
		rightButton = btnRight = btnThird = thirdButton = nextButton = lastButton = actionButton = r;
		barLayout = layout;
	}

	/** Sends the clicks of the bar to the listener; the middle button shows only when asked. */
	public void setClickListener(View.OnClickListener l, boolean showMiddle) {
		setListener(l);
		ViewUtil.setVisibility(middleButton, showMiddle ? View.VISIBLE : View.GONE);
	}
	public void setListener(View.OnClickListener l, boolean showMiddle) { setClickListener(l, showMiddle); }
	public void bind(View.OnClickListener l, boolean showMiddle) { setClickListener(l, showMiddle); }
	public void bindClick(View.OnClickListener l, boolean showMiddle) { setClickListener(l, showMiddle); }
	public void bindClickListener(View.OnClickListener l, boolean showMiddle) { setClickListener(l, showMiddle); }
	public void init(View.OnClickListener l, boolean showMiddle) { setClickListener(l, showMiddle); }
	public void setup(View.OnClickListener l, boolean showMiddle) { setClickListener(l, showMiddle); }
}
