package com.aldador.aldadorMap;

/** A row of a menu list: a ListItem with a summary line. */
public class MenuListItem extends ListItem {
	public String summary = null;
	/** The map id of the row (it hides ListItem's long data id). */
	public int dataId = 0;

	public MenuListItem(String text, int id) {
		super(text, id);
	}
}
