package com.aldador.aldadorMap;

import java.io.Serializable;
import java.util.ArrayList;

/** Rows kept with a key each (keys and items in step). */
public class KeyedItemList implements Serializable {
	public ArrayList<String> keys = new ArrayList<>();
	public ArrayList<ListItem> items = new ArrayList<>();

	public void add(String key, ListItem item) {
		keys.add(key);
		items.add(item);
	}

	public void clear() {
		keys.clear();
		items.clear();
	}
}
