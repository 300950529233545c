/*
 * Callback through which ShrSignListAdapter reports a row button tap and its action type.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.view.ViewGroup;

interface ShrSignListListern {
	void doIItemListAction(ShrSignListAdapter ilAdapter, int position, View convertView, ViewGroup parent, int iType );
}
