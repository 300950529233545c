package com.aldador.aldadorMap;

/** A folder on a BreadcrumbStack: its title and its list item. */
public class BreadcrumbEntry extends PathItem {
	public String title;
	public Object item;
}
