package com.aldador.aldadorMap;

/** VipUpgradeActivity's expiry-date row: shows the screen's expiryTime as a date. */
public class DateListItem extends ListItem {
	final VipUpgradeActivity act;

	public DateListItem(VipUpgradeActivity act, String title, int id) {
		super(title, id);
		this.act = act;
	}

	@Override
	public void refresh() {
		valueText = TimeUtil.formatTime(act.expiryTime, "yyyy-mm-dd");
		subtitle = subText = detail = valueText;
	}
}
