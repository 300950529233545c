package com.aldador.aldadorMap;

/** Listener of the actions on a list row; see AdapterItemClickListener. */
public interface OnItemActionListener extends AdapterItemClickListener {
}
