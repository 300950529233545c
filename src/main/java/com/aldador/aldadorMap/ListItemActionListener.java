package com.aldador.aldadorMap;

/** Listener of the actions on a list row of a tab page, which can also close the page. */
public interface ListItemActionListener extends AdapterItemClickListener {
	default void onClose(boolean force) {}
	default OvTabInfo getOvTabInfo() { return null; }
}
