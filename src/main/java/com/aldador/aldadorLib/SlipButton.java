/*
 * Draws a rounded track and a round knob from its own checked flag. The click listener set in the
 * constructor flips the flag, redraws, and only then calls onSlipChanged, so the listener always
 * sees the new state.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a click flips its checked state and reports it to its listener. iData and
 * oData carry the caller's row id and row object.
 */
public class SlipButton extends View {
	/** Change listener; callers implement one of these names, onSlipChanged reaches it. */
	public interface OnSlipChangeListener {
		/**
		 * The defaults form one chain from onSlipChanged down to the empty onCheckedChange. The
		 * view calls only onSlipChanged, so whichever single method an implementer overrides is
		 * reached, and the methods after it no longer run unless it calls them.
		 */
		default void onSlipChanged(View v, boolean checked) { onSlipChange(v, checked); }
		default void onSlipChange(View v, boolean checked) { onSlipStateChanged(v, checked); }
		default void onSlipStateChanged(View v, boolean checked) { onSwitchChanged(v, checked); }
		default void onSwitchChanged(View v, boolean checked) { onSwitchToggled(v, checked); }
		default void onSwitchToggled(View v, boolean checked) { onToggle(v, checked); }
		default void onToggle(View v, boolean checked) { onItemChecked(v, checked); }
		default void onItemChecked(View v, boolean checked) { onCheckedChanged(v, checked); }
		default void onCheckedChanged(View v, boolean checked) { onCheckedChange(v, checked); }
		default void onCheckedChange(View v, boolean checked) {}
	}
	public interface OnSlipChangedListener extends OnSlipChangeListener {}
	public interface OnToggleListener extends OnSlipChangeListener {}
	public interface OnChangedListener extends OnSlipChangeListener {}
	public interface SlipButtonListener extends OnSlipChangeListener {}

	public int iData;
	public Object oData;
	boolean checked;
	OnSlipChangeListener listener;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF rect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}
	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// If setOnClickListener is called on this view later, it replaces this handler, and clicks
		// then stop toggling the state.
		setOnClickListener(v -> {
			checked = !checked;
			invalidate();
			if (listener != null) {
				listener.onSlipChanged(this, checked);
			}
		});
	}
	public void setOnSlipChangedListener(OnSlipChangeListener l) {
		listener = l;
	}
	/* 只设置状态, 不回调 */
	public void setCheck(boolean b) {
		checked = b;
		invalidate();
	}
	public void setCheck(boolean b, boolean bRedraw) {
		setCheck(b);
	}
	public boolean isChecked() {
		return checked;
	}
	public boolean getCheck() {
		return checked;
	}
	/**
	 * A disabled view gets no click, so touch cannot toggle it, and onDraw paints the track light
	 * gray whatever the state.
	 */
	public void setSliptEnable(boolean enable) {
		setEnabled(enable);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp, which resolveSize fits to an AT_MOST limit or replaces with an
		// EXACTLY size; at density 2 an unspecified spec gives 104 by 60 px.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}
	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(!isEnabled() ? Color.LTGRAY : checked ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob is three pixels smaller in radius than half the height and sits at the left end
		// when off and the right end when on: for 104 by 60, r is 30, the centre x is 30 or 74,
		// and the radius is 27.
		canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
	}
}
