package com.aldador.aldadorMap;

/** Listener of the friend-list rows (see AdapterItemClickListener) and of their command events. */
public interface RailItemListener extends OnItemActionListener, CmdCallbackListener {
}
