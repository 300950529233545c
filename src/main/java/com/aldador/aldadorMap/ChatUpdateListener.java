package com.aldador.aldadorMap;

/** Listener of command events; see CmdCallbackListener. */
public interface ChatUpdateListener extends CmdCallbackListener {
}
