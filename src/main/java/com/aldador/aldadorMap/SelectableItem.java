package com.aldador.aldadorMap;

import java.util.ArrayList;

/** A row of a two-level check list: group rows (level 0) hold checkable child rows. */
public class SelectableItem {
	public String title;
	public int objType = 0;
	public int level = 0;
	public boolean checked = false;
	public boolean expanded = false;
	public Object data = null;
	public SelectableItem parent = null;
	public ArrayList<SelectableItem> children = new ArrayList<>();

	public SelectableItem(String title) {
		this.title = title;
	}

	public SelectableItem(String title, int objType) {
		this.title = title;
		this.objType = objType;
	}

	public void addChild(SelectableItem c) {
		children.add(c);
		c.parent = this;
		c.level = level + 1;
	}

	public ArrayList<SelectableItem> getChildren() {
		return children;
	}

	/** Drops the row's children and data. */
	public void recycle() {
		children.clear();
		data = null;
	}

	/**
	 * Expands (children put after pos) or collapses (children taken out) the group at pos; flag 1
	 * only expands, 2 only collapses, else toggles.
	 */
	public static void moveItem(ArrayList<SelectableItem> rows, int pos, int flag) {
		SelectableItem g = rows.get(pos);
		if (!g.expanded) {
			if (flag == 2) return;
			g.expanded = true;
			rows.addAll(pos + 1, g.children);
		} else if (flag != 1) {
			g.expanded = false;
			rows.removeAll(g.children);
		}
	}
}
