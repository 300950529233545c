package com.aldador.aldadorMap;

import android.view.View;
import android.widget.ArrayAdapter;

/**
 * Listener of the actions on a SettingItem row. onItemAction is the call; the other names are the
 * same call, each passing on to the next, so a screen implements whichever one it names.
 */
public interface ItemActionListener {
	default void onItemAction(ArrayAdapter adapter, int position, View view, SettingItem item, Object data) { onRowAction(adapter, position, view, item, data); }
	default void onRowAction(ArrayAdapter adapter, int position, View view, SettingItem item, Object data) { onRowClick(adapter, position, view, item, data); }
	default void onRowClick(ArrayAdapter adapter, int position, View view, SettingItem item, Object data) { onItemButtonClick(adapter, position, view, item, data); }
	default void onItemButtonClick(ArrayAdapter adapter, int position, View view, SettingItem item, Object data) { onItemClick(adapter, position, view, item, data); }
	default void onItemClick(ArrayAdapter adapter, int position, View view, SettingItem item, Object data) {}
}
