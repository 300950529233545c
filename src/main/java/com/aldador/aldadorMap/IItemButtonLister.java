/*
 * Single-method callback that receives an adapter, an item's int data, a view and a list
 * container.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

interface IItemButtonLister {
    public void doIItemButtonAction(ArrayAdapter<?> adapter, int nItemData, View v, ViewGroup listView);
}
