/*
 * Delivers a row action through a fixed chain of default methods, each handing the same arguments
 * to the next name, from onItemAction down to onRowEdit, which does nothing. An implementer
 * overrides the one name its screen uses. A call that enters the chain above that name reaches the
 * override, while a call that enters below it skips it. The chain drops data at its last hop, so
 * onRowEdit sees only the adapter, position, view and item.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.widget.ArrayAdapter;

/**
 * Listener of the actions on a list row (a tap on the row, its button, switch, check or icon).
 * onItemAction is the call; the other names are the same call, each passing on to the next, so a
 * screen implements whichever one it names.
 */
public interface AdapterItemClickListener {
	/**
	 * Entry point of the chain; a listener that overrides no method ignores every action, because
	 * the final step is empty.
	 */
	default void onItemAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onAdapterItemClick(adapter, position, view, item, data); }
	default void onAdapterItemClick(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onRowAction(adapter, position, view, item, data); }
	default void onRowAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onSettingItemAction(adapter, position, view, item, data); }
	default void onSettingItemAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onRowClicked(adapter, position, view, item, data); }
	default void onRowClicked(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onNodeMenuSelected(adapter, position, view, item, data); }
	/**
	 * An override that returns here without calling onNodeCheckChanged also hides every later
	 * override from callers of the earlier names.
	 */
	default void onNodeMenuSelected(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onNodeCheckChanged(adapter, position, view, item, data); }
	default void onNodeCheckChanged(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onListItemValue(adapter, position, view, item, data); }
	default void onListItemValue(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onListItemAction(adapter, position, view, item, data); }
	default void onListItemAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onItemToggle(adapter, position, view, item, data); }
	default void onItemToggle(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onFontItemAction(adapter, position, view, item, data); }
	default void onFontItemAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onEntryDelete(adapter, position, view, item, data); }
	default void onEntryDelete(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onCheckToggle(adapter, position, view, item, data); }
	default void onCheckToggle(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { showItemImage(adapter, position, view, item, data); }
	default void showItemImage(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onItemButtonClick(adapter, position, view, item, data); }
	default void onItemButtonClick(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onItemCopy(adapter, position, view, item, data); }
	default void onItemCopy(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onListItemClick(adapter, position, view, item, data); }
	/**
	 * Last method that receives data; onRowEdit below gets only the other four arguments.
	 */
	default void onListItemClick(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) { onRowEdit(adapter, position, view, item); }
	/**
	 * End of the chain: the empty body means an unhandled action is ignored without error.
	 */
	default void onRowEdit(ArrayAdapter<?> adapter, int position, View view, ListItem item) {}
}
