/*
 * Builds a dialog with a 48 dp preview strip and three 0 to 255 sliders for red, green and blue,
 * seeded from the initial colour. Each slider move repaints the preview; OK hands the slider
 * colour to the listener, while Cancel only closes.
 */
package com.aldador.aldadorLib;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker: red, green and blue sliders with a preview; OK reports the Android colour.
 */
public class ColorPickerDialog extends AlertDialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	final SeekBar[] bars = new SeekBar[3];
	final View preview;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(context, 48)));
		// Only the RGB parts are taken and getColor returns an opaque colour, so any alpha in
		// initialColor is dropped.
		int[] rgb = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
		for (int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			// Progress is set before the listener is attached, so getColor, which reads all three
			// bars, first runs once below after every bar exists.
			bars[i].setProgress(rgb[i]);
			bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar s, int p, boolean fromUser) { preview.setBackgroundColor(getColor()); }
				public void onStartTrackingTouch(SeekBar s) {}
				public void onStopTrackingTouch(SeekBar s) {}
			});
			layout.addView(bars[i]);
		}
		preview.setBackgroundColor(getColor());
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> listener.colorChanged(getColor()));
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> {});
	}
	public int getColor() {
		return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
	}
}
