/*
 * Parses the typed text as a positive whole number. Only then does it store it in the activity's
 * default amount and in the row, and redraw the list.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.StringUtil;

/** The coin amount entered becomes the row's value (and the default next time). */
public class ObInputListener implements InputCallback {
	final AlipayActivity act;
	final int type;
	final ListItem item;

	public ObInputListener(AlipayActivity act, int type, ListItem item) {
		this.act = act;
		this.type = type;
		this.item = item;
	}

	@Override
	public void onInput(String text) {
		int n;
		try {
			n = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			// Text that is not a number, or is outside int range, returns silently and leaves the
			// row unchanged.
			return;
		}
		// Zero and negatives are dropped too; e.g. "0" or "-5" change nothing.
		if (n <= 0) return;
		act.defaultOb = n;
		item.valueText = StringUtil.format("%d", n);
		item.intValue = n;
		act.adapter.notifyDataSetChanged();
	}
}
