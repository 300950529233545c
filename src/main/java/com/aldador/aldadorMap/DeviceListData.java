package com.aldador.aldadorMap;

import java.util.ArrayList;

/** The devices to choose from: their names (keys) and rows (dataList, the same list as items). */
public class DeviceListData extends KeyedItemList {
	public final ArrayList<ListItem> dataList = items;
}
