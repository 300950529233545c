package com.aldador.aldadorMap;

/** What a tap on the map edits (none when the field holding it is null). */
public enum EditMode {
	ADD_WAYPOINT
}
