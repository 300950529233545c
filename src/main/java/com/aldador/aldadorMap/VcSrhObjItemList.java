package com.aldador.aldadorMap;

/** The objects found by a search. */
public class VcSrhObjItemList {
	public VcSrhObjItem[] pItem;
}
