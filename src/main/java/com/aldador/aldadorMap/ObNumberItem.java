package com.aldador.aldadorMap;

import com.aldador.aldadorLib.StringUtil;

/** List row of the coin amount to buy; shows the activity's current amount. */
public class ObNumberItem extends ListItem {
	final AlipayActivity act;

	public ObNumberItem(AlipayActivity act, String text, int itemType) {
		super(text, itemType);
		this.act = act;
		this.itemType = itemType;
	}

	@Override
	public void refresh() {
		intValue = act.defaultOb;
		valueText = StringUtil.format("%d", act.defaultOb);
	}
}
